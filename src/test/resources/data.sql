insert into foo (id, name) values (1, 'bar');
