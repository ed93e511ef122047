package wsfr.core.util;

import java.util.Random;

/**
 * Random 工具类 .
 */
public class RandomUtil extends ThreadLocalUtilHolder<Random> {
    /**
     * Lazy holder: class loading creates the shared RandomUtil exactly once, on the first
     * getRandom.
     */
    private static class RandomUtilSingletonHolder {
        static RandomUtil instance = new RandomUtil();
    }

    /**
     * Returns the Random held by ThreadLocalUtilHolder for the calling thread.
     */
    public static Random getRandom() {
        return RandomUtilSingletonHolder.instance.get();
    }

    @Override
    protected Random newInstance() {
        return new Random();
    }
}
