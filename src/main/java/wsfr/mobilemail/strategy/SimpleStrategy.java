/*
 * Keeps deliverers in list order, returning the shared list itself with no reliability filtering.
 */
package wsfr.mobilemail.strategy;

import java.util.List;

import wsfr.mobilemail.MobileMailDeliver;

/**
 * 依次轮询
 */
public class SimpleStrategy extends SelectStrategy {
    @Override
    public List<MobileMailDeliver> getPostOrder() {
        return deliverList;
    }
}
