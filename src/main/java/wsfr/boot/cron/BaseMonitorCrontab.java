/*
 * Every 60 seconds reads the call count and summed response time gathered by BaseMonitorAspect,
 * submits the count as "cpm" and their average as "avgResponseTime", then resets both to zero.
 * Per-URI totals are submitted under gauge names with slashes turned into dots; that map is not
 * cleared here.
 */
package wsfr.boot.cron;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.metrics.GaugeService;
import org.springframework.scheduling.annotation.Scheduled;

import wsfr.boot.aspect.BaseMonitorAspect;

public abstract class BaseMonitorCrontab {
    @Autowired
    private GaugeService gaugeService;

    @Scheduled(fixedRate = 60000)
    public void calculate() {
        int thisResponseCount = BaseMonitorAspect.count;
        double thisResponseTime = BaseMonitorAspect.responseTime;
        gaugeService.submit("cpm", thisResponseCount);
        // The zero check avoids dividing by zero in an idle minute; for example 4 calls totalling
        // 200 ms give 50.
        double avgResponseTime = thisResponseCount == 0 ? 0 : thisResponseTime / thisResponseCount;
        gaugeService.submit("avgResponseTime", avgResponseTime);
        BaseMonitorAspect.count = 0;
        BaseMonitorAspect.responseTime = 0L;

        for (String key : BaseMonitorAspect.map.keySet()) {
            // A URI of "/user/list" becomes the gauge "allResponseTime.user.list".
            gaugeService.submit("allResponseTime" + key.replace("/", "."), BaseMonitorAspect.map.get(key));
        }
    }
}
