/*
 * Sends a text through one gateway as the shared form fields and reads the status out of the XML
 * reply.
 */
package wsfr.mobilemail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 互亿无线: a form post; the XML reply's code 2 means accepted.
 */
public class HuyiWuxianMobileDeliver extends MobileMailDeliver {

    public HuyiWuxianMobileDeliver(int weight, String serverLocation, String account, String password) {
        super(weight, serverLocation, account, password);
    }

    @Override
    protected boolean doSend(String mobile, String content) throws Exception {
        String reply = restTemplate.postForObject(url("/webservice/sms.php?method=Submit"), form(mobile, content), String.class);
        // Takes the first code element anywhere in the reply. With none, item(0) is null and the
        // call throws, which send counts as a failure.
        String code = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagName("code").item(0).getTextContent();
        // Trimmed so that whitespace around the value does not fail the match.
        return "2".equals(code.trim());
    }
}
