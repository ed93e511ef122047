/*
 * Stand-in for the Aliyun MQ cloud service, for tests: starts an open-source RocketMQ name server
 * and broker in-process on 127.0.0.1 (name server 127.0.0.1:9876), which the real ons-client talks
 * to through NAMESRV_ADDR.
 */
package wsfr.stubs;

import java.nio.file.Files;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.TopicConfig;
import org.apache.rocketmq.common.constant.PermName;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.config.MessageStoreConfig;

public class RocketMQStub {
    public static final String NAMESRV_ADDR = "127.0.0.1:9876";
    private static boolean started;

    /**
     * Starts the name server and the broker once per JVM, with the given topics created.
     */
    public static synchronized void start(String... topics) throws Exception {
        if (started) {
            return;
        }
        String dir = Files.createTempDirectory("rocketmq").toString();
        System.setProperty("ons.client.logRoot", dir);
        System.setProperty("rocketmq.client.localOffsetStoreDir", dir);
        System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));

        NettyServerConfig namesrvNetty = new NettyServerConfig();
        namesrvNetty.setListenPort(9876);
        NamesrvConfig namesrvConfig = new NamesrvConfig();
        namesrvConfig.setKvConfigPath(dir + "/kvConfig.json");
        NamesrvController namesrv = new NamesrvController(namesrvConfig, namesrvNetty);
        namesrv.initialize();
        namesrv.start();

        BrokerConfig brokerConfig = new BrokerConfig();
        brokerConfig.setBrokerName("wsfr-stub");
        brokerConfig.setBrokerIP1("127.0.0.1");
        brokerConfig.setNamesrvAddr(NAMESRV_ADDR);
        brokerConfig.setAutoCreateTopicEnable(true);
        NettyServerConfig brokerNetty = new NettyServerConfig();
        brokerNetty.setListenPort(10911);
        MessageStoreConfig storeConfig = new MessageStoreConfig();
        storeConfig.setStorePathRootDir(dir + "/store");
        storeConfig.setStorePathCommitLog(dir + "/store/commitlog");
        storeConfig.setMappedFileSizeCommitLog(16 << 20);
        storeConfig.setMappedFileSizeConsumeQueue(10_000 * 20);
        storeConfig.setMaxHashSlotNum(10_000);
        storeConfig.setMaxIndexNum(40_000);
        storeConfig.setHaListenPort(10912);
        BrokerController broker = new BrokerController(brokerConfig, brokerNetty, new NettyClientConfig(), storeConfig);
        broker.initialize();
        broker.start();
        for (String topic : topics) {
            broker.getTopicConfigManager().updateTopicConfig(new TopicConfig(topic, 4, 4, PermName.PERM_READ | PermName.PERM_WRITE));
        }
        broker.registerBrokerAll(true, false, true);
        started = true;
    }
}
