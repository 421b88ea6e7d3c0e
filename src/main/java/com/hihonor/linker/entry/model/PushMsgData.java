/*
 * Plain holder for a pushed message: its MsgBody, sender and recipient fields, hashes, type codes,
 * timing values, trace info and version. It has no logic; every member is a getter or setter over
 * one field.
 */
package com.hihonor.linker.entry.model;

public class PushMsgData {

    private MsgBody body;
    private String cHash;
    private String from;
    private String hash;
    private int msgType;
    private String origMsgId;
    private long repeatedMessageInterval;
    private String serviceName;
    /**
     * timeout and ts are boxed Long, so they can be null when never set, unlike the primitive
     * repeatedMessageInterval, which defaults to 0.
     */
    private Long timeout;
    private String to;
    private int toType;
    private String traceInfo;
    private Long ts;
    private int type;
    private String version;


    public MsgBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getHash() {
        return hash;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getOrigMsgId() {
        return origMsgId;
    }

    public long getRepeatedMessageInterval() {
        return repeatedMessageInterval;
    }

    public String getServiceName() {
        return serviceName;
    }

    public Long getTimeout() {
        return timeout;
    }

    public String getTo() {
        return to;
    }

    public int getToType() {
        return toType;
    }

    public String getTraceInfo() {
        return traceInfo;
    }

    /**
     * Returns the boxed value; unboxing a null result into a long throws NullPointerException.
     */
    public Long getTs() {
        return ts;
    }

    public int getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The accessor keeps the lowercase c of the field name cHash.
     */
    public String getcHash() {
        return cHash;
    }

    public void setBody(MsgBody body) {
        this.body = body;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setOrigMsgId(String origMsgId) {
        this.origMsgId = origMsgId;
    }

    public void setRepeatedMessageInterval(long repeatedMessageInterval) {
        this.repeatedMessageInterval = repeatedMessageInterval;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public void setTraceInfo(String traceInfo) {
        this.traceInfo = traceInfo;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setcHash(String cHash) {
        this.cHash = cHash;
    }

}
