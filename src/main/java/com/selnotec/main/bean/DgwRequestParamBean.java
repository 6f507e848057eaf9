/*
 * Holds one set of request parameters as private fields with plain getter and setter pairs, plus
 * four nested static holder classes for the structured parts: a version holder, a conf_data block
 * with an env number and a list of server entries, a keep_params block with a network type, and
 * the entries of the good_ip list. No accessor validates, converts, copies or defaults anything;
 * each reads or writes exactly one field, so the bean is only as complete as the calls that filled
 * it.
 */
package com.selnotec.main.bean;

import java.util.List;

public class DgwRequestParamBean {
    /**
     * Until a setter runs, every int field here reads 0 and every String, nested bean or list
     * reads null, so an unset number cannot be told apart from an explicit 0.
     */
    private int bsid;
    /**
     * Nested parts are separate objects: getC2s_through().getVersion() throws NullPointerException
     * until a non-null C2sThroughBean has been set.
     */
    private C2sThroughBean c2s_through;
    private String cid;
    private String client_use;
    private int cmd;
    /**
     * conf is a raw String kept beside the structured conf_data; neither setter reads or updates
     * the other, so the two can hold different content.
     */
    private String conf;
    private ConfDataBean conf_data;
    private int echo_real;
    private KeepParamsBean keep_params;
    private int net;
    private int packet_len_limit;
    private int platform;
    private int port;
    private int proid;
    private int special_login;
    private int switch_limit;
    private int switch_open;
    private int timeout;
    private int use_https;
    /**
     * The setter stores the caller's List reference itself and the getter returns that same
     * reference, so later changes to that list are visible through this bean.
     */
    private List<GoodIpBean> good_ip;

    public int getBsid() {
        return bsid;
    }

    public void setBsid(int bsid) {
        this.bsid = bsid;
    }

    /**
     * Accessor names keep the fields' underscores, as getC2s_through for c2s_through.
     */
    public C2sThroughBean getC2s_through() {
        return c2s_through;
    }

    public void setC2s_through(C2sThroughBean c2s_through) {
        this.c2s_through = c2s_through;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getClient_use() {
        return client_use;
    }

    public void setClient_use(String client_use) {
        this.client_use = client_use;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getConf() {
        return conf;
    }

    public void setConf(String conf) {
        this.conf = conf;
    }

    public ConfDataBean getConf_data() {
        return conf_data;
    }

    public void setConf_data(ConfDataBean conf_data) {
        this.conf_data = conf_data;
    }

    public int getEcho_real() {
        return echo_real;
    }

    public void setEcho_real(int echo_real) {
        this.echo_real = echo_real;
    }

    public KeepParamsBean getKeep_params() {
        return keep_params;
    }

    public void setKeep_params(KeepParamsBean keep_params) {
        this.keep_params = keep_params;
    }

    public int getNet() {
        return net;
    }

    public void setNet(int net) {
        this.net = net;
    }

    public int getPacket_len_limit() {
        return packet_len_limit;
    }

    public void setPacket_len_limit(int packet_len_limit) {
        this.packet_len_limit = packet_len_limit;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getProid() {
        return proid;
    }

    public void setProid(int proid) {
        this.proid = proid;
    }

    public int getSpecial_login() {
        return special_login;
    }

    public void setSpecial_login(int special_login) {
        this.special_login = special_login;
    }

    public int getSwitch_limit() {
        return switch_limit;
    }

    public void setSwitch_limit(int switch_limit) {
        this.switch_limit = switch_limit;
    }

    public int getSwitch_open() {
        return switch_open;
    }

    public void setSwitch_open(int switch_open) {
        this.switch_open = switch_open;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getUse_https() {
        return use_https;
    }

    public void setUse_https(int use_https) {
        this.use_https = use_https;
    }

    public List<GoodIpBean> getGood_ip() {
        return good_ip;
    }

    public void setGood_ip(List<GoodIpBean> good_ip) {
        this.good_ip = good_ip;
    }

    public static class C2sThroughBean {
        private String version;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    public static class ConfDataBean {
        private int env;
        private List<ServerBean> server;

        public int getEnv() {
            return env;
        }

        public void setEnv(int env) {
            this.env = env;
        }

        public List<ServerBean> getServer() {
            return server;
        }

        public void setServer(List<ServerBean> server) {
            this.server = server;
        }

        /**
         * Same shape as GoodIpBean, a single string list named s, but a distinct type, so entries
         * of one cannot go into the other's list.
         */
        public static class ServerBean {
            private List<String> s;

            public List<String> getS() {
                return s;
            }

            public void setS(List<String> s) {
                this.s = s;
            }
        }
    }

    /**
     * Wraps only the networktype int, which is 0 until set.
     */
    public static class KeepParamsBean {
        private int networktype;

        public int getNetworktype() {
            return networktype;
        }

        public void setNetworktype(int networktype) {
            this.networktype = networktype;
        }
    }

    public static class GoodIpBean{
        private List<String> s;

        public List<String> getS() {
            return s;
        }

        public void setS(List<String> s) {
            this.s = s;
        }
    }
}
