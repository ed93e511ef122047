/*
 * Builds a random delivery order that favours higher reliability-adjusted weights. Deliverers
 * whose weight is 0 are dropped first; getWeightRandomDeliver then repeatedly draws one from the
 * remaining copy, which is removed, until none remain.
 */
package wsfr.mobilemail.strategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import wsfr.mobilemail.MobileMailDeliver;

/**
 * 权重随机选择
 */
public class WeightBalanceStrategy extends SelectStrategy {
    private Random random = new Random();

    @Override
    public List<MobileMailDeliver> getPostOrder() {
        List<MobileMailDeliver> refList = new ArrayList<>();
        List<MobileMailDeliver> tempList = deliverList.stream()
                .filter(d -> reliableWeight(d) > 0)
                .collect(Collectors.toList());

        while (!tempList.isEmpty()) {
            MobileMailDeliver deliver = getWeightRandomDeliver(tempList);
            refList.add(deliver);
            // Removing the drawn deliverer shrinks the list so the loop ends and a deliverer is
            // not drawn twice.
            tempList.remove(deliver);
        }

        return refList;
    }

    /**
     * 根据可靠性权重加权随机
     */
    private MobileMailDeliver getWeightRandomDeliver(List<MobileMailDeliver> sourceList) {
        Map<Integer, Integer> randomSection = new HashMap<>();
        int weightCount = 0;
        for (int i = 0; i < sourceList.size(); i++) {
            weightCount += reliableWeight(sourceList.get(i));
            // Stores cumulative sums, e.g. weights 3, 1, 2 give sections 3, 4, 6.
            randomSection.put(i, weightCount);
        }
        int rand = random.nextInt(weightCount);
        for (int i = 0; i < sourceList.size(); i++) {
            // With rand in [0, 6), values 0 to 2 pick index 0, 3 picks index 1, and 4 to 5 pick
            // index 2, so odds follow weight.
            if (randomSection.get(i) > rand) {
                return sourceList.get(i);
            }
        }
        return null;
    }
}
