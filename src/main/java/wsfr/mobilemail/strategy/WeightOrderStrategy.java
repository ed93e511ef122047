/*
 * Orders deliverers by reliability-adjusted weight, highest first. The shared list is sorted in
 * place only when the summed failure count exceeds the last recorded total, and each call returns
 * a filtered copy without zero-weight deliverers.
 */
package wsfr.mobilemail.strategy;

import java.util.List;
import java.util.stream.Collectors;

import wsfr.mobilemail.MobileMailDeliver;

/**
 * 权重轮询
 */
public class WeightOrderStrategy extends SelectStrategy {
    /**
     * Starting at -1 lets the first call sort even when no failures have been counted.
     */
    private int totalFailureCountRecord = -1;

    @Override
    public List<MobileMailDeliver> getPostOrder() {
        int totalFailureCount = 0;
        for (MobileMailDeliver deliver : deliverList) {
            totalFailureCount += deliver.getFailureCount();
        }
        // 失败总次数增加时，按可靠性权重重新排序
        if (totalFailureCount > totalFailureCountRecord) {
            resort();
            totalFailureCountRecord = totalFailureCount;
        }
        return deliverList.stream()
                .filter(d -> reliableWeight(d) > 0)
                .collect(Collectors.toList());
    }

    /**
     * 根据可靠性权重由大到小排序
     */
    private void resort() {
        deliverList.sort((d1, d2) -> {
            Integer weight1 = reliableWeight(d1);
            Integer weight2 = reliableWeight(d2);
            // Arguments are reversed so the sort is descending.
            return weight2.compareTo(weight1);
        });
    }
}
