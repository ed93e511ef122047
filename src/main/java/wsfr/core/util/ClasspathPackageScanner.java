package wsfr.core.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.classreading.SimpleMetadataReaderFactory;

/**
 * Finds the classes under a package on the class path, in folders and in jars.
 */
public class ClasspathPackageScanner {
    private String basePackage;

    public ClasspathPackageScanner(String basePackage) {
        this.basePackage = basePackage;
    }

    /**
     * The fully qualified names of the classes under the base package and its sub-packages.
     */
    public List<String> scan() throws IOException {
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        MetadataReaderFactory readerFactory = new SimpleMetadataReaderFactory(resolver);
        List<String> classNames = new ArrayList<>();
        for (Resource resource : resolver.getResources("classpath*:" + basePackage.replace('.', '/') + "/**/*.class")) {
            classNames.add(readerFactory.getMetadataReader(resource).getClassMetadata().getClassName());
        }
        return classNames;
    }
}
