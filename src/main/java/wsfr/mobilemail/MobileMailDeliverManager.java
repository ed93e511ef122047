/*
 * Builds the gateway delivers from configuration and stores them in the current select strategy,
 * which the sender asks, through getPostOrder, for the order in which to try them. The strategy is
 * chosen by name. The add methods write into whichever strategy object is current when they run,
 * so setSelectStrategy has to come before them.
 */
package wsfr.mobilemail;

import java.util.List;

import wsfr.mobilemail.strategy.SelectStrategy;
import wsfr.mobilemail.strategy.SimpleStrategy;
import wsfr.mobilemail.strategy.WeightBalanceStrategy;
import wsfr.mobilemail.strategy.WeightOrderStrategy;

/**
 * Holds the gateways' delivers in the select strategy, which orders them for each send.
 */
public class MobileMailDeliverManager {
    /**
     * Used as is, with no threshold set, until setSelectStrategy runs.
     */
    private SelectStrategy selectStrategy = new SimpleStrategy();

    /**
     * "weightOrder" or "weightBalance"; "simple", unset or any other name gives simple.
     */
    public void setSelectStrategy(String name, int reliableThreshold) {
        // The literal comes first, so a null name falls through to simple.
        if ("weightOrder".equals(name)) {
            selectStrategy = new WeightOrderStrategy();
        } else if ("weightBalance".equals(name)) {
            selectStrategy = new WeightBalanceStrategy();
        } else {
            selectStrategy = new SimpleStrategy();
        }
        selectStrategy.setReliableThreshold(reliableThreshold);
    }

    public void addChuangMingDeliver(int weight, String serverLocation, String account, String password) {
        selectStrategy.getDeliverList().add(new ChuangMingMobileDeliver(weight, serverLocation, account, password));
    }

    public void addHuyiWuxianDeliver(int weight, String serverLocation, String account, String password) {
        selectStrategy.getDeliverList().add(new HuyiWuxianMobileDeliver(weight, serverLocation, account, password));
    }

    public void addChuangLanDeliver(int weight, String serverLocation, String account, String password) {
        selectStrategy.getDeliverList().add(new ChuangLanMobileDeliver(weight, serverLocation, account, password));
    }

    public List<MobileMailDeliver> getPostOrder() {
        return selectStrategy.getPostOrder();
    }
}
