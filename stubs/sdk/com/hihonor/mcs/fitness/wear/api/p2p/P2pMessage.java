package com.hihonor.mcs.fitness.wear.api.p2p;

/**
 * Stands in for Honor Wear Kit's P2pMessage: the JSON envelope of a peer-to-peer command between
 * an app and its watch peer; the health service answers with one whose response is the peer's code.
 */
public class P2pMessage {
    private int cmdType;

    private int messageId;

    private int response;

    private String payload;

    private String sourcePkgName;

    private String destinationPkgName;

    private String sourceCertificate;

    private String destinationCertificate;

    public int getCmdType() {
        return cmdType;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getResponse() {
        return response;
    }

    public void setResponse(int response) {
        this.response = response;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getSourcePkgName() {
        return sourcePkgName;
    }

    public void setSourcePkgName(String sourcePkgName) {
        this.sourcePkgName = sourcePkgName;
    }

    public String getDestinationPkgName() {
        return destinationPkgName;
    }

    public void setDestinationPkgName(String destinationPkgName) {
        this.destinationPkgName = destinationPkgName;
    }

    public String getSourceCertificate() {
        return sourceCertificate;
    }

    public void setSourceCertificate(String sourceCertificate) {
        this.sourceCertificate = sourceCertificate;
    }

    public String getDestinationCertificate() {
        return destinationCertificate;
    }

    public void setDestinationCertificate(String destinationCertificate) {
        this.destinationCertificate = destinationCertificate;
    }
}
