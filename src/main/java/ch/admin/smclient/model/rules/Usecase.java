/*
 * Maps each use case to its lowercase name in XML and resolves such a name back to its constant.
 */
package ch.admin.smclient.model.rules;

import java.util.Arrays;

public enum Usecase {
    SEND("send"),
    RECEIVE("receive"),
    ADAPTER("adapter"),
    FAILED("failed");

    private final String xmlName;

    /**
     * The match is exact and case-sensitive, so "Send", an unknown name or null throws
     * IllegalArgumentException instead of returning null.
     */
    public static Usecase valueOfXml(String xmlValue) {
        return Arrays.stream(values())
                .filter(uc -> uc.getXmlName().equals(xmlValue))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(String.format("xml not according to schema: %s is not valid for <useCase>", xmlValue)));
    }

    private Usecase(String xmlName) {
        this.xmlName = xmlName;
    }

    public String getXmlName() {
        return xmlName;
    }
}
