/*
 * Base for strategies that order mail deliverers: subclasses read the shared deliverList, which
 * callers fill through getDeliverList. The reliableWeight methods shrink each deliverer's weight
 * by its failure history before subclasses order or filter on it.
 */
package wsfr.mobilemail.strategy;

import java.util.ArrayList;
import java.util.List;

import wsfr.mobilemail.MobileMailDeliver;

/**
 * 投递策略
 */
public abstract class SelectStrategy {
    /**
     * 可选投递者列表
     */
    protected List<MobileMailDeliver> deliverList = new ArrayList<>();

    /**
     * 可靠性阈值
     */
    protected int reliableThreshold = 0;

    /**
     * 从投递者列表中获取投递顺序，由不同策略子类各自实现
     */
    public abstract List<MobileMailDeliver> getPostOrder();

    /**
     * 获取可选投递者列表
     */
    public List<MobileMailDeliver> getDeliverList() {
        // Returns the field itself rather than a copy, so adding deliverers to this list is how a
        // strategy gets populated.
        return deliverList;
    }

    /**
     * 设置可靠性阈值，为0时不启用可靠性检查
     */
    public void setReliableThreshold(int threshold) {
        this.reliableThreshold = threshold;
    }

    /**
     * 可靠性的权重计算
     */
    protected int reliableWeight(int weight, int totalCount, int failureCount) {
        // 未开启可靠性检查时，执行正常的权重流程
        if (reliableThreshold != 0 && weight != 0) {
            // 利用权重缩放的方式，之前失败次数越多，权重被扣除的量就越大，权重随之被缩小
            int deltaWeight = failureCount * reliableThreshold / (totalCount + reliableThreshold);
            int reliableWeight = weight - deltaWeight;
            // Clamped at 0, and subclasses that filter on weight drop deliverers at 0.
            return reliableWeight < 0 ? 0 : reliableWeight;
        }
        return weight;
    }

    protected int reliableWeight(MobileMailDeliver deliver) {
        return reliableWeight(deliver.getWeight(), deliver.getTotalCount(), deliver.getFailureCount());
    }
}
