/*
 * Callback that receives a session token plus an fd number and fd token, with two channel
 * selectors (tcp_cmd as 0, tcp_file as 1) and a holder class grouping the same three strings.
 */
package com.zendatro.infs;

public interface InsideOfTcpListener {
    int tcp_cmd = 0;
    int tcp_file = 1;

    void setFdNum_FdToken(String token, String fdNum, String fdToken);

    /**
     * Plain holder for the three values passed to setFdNum_FdToken; every field can be changed
     * after construction and none is checked for null.
     */
    class TcpReconnet {
        String token;
        String fdNum;
        String fdToken;

        public TcpReconnet(String token, String fdNum, String fdToken) {
            this.token = token;
            this.fdNum = fdNum;
            this.fdToken = fdToken;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getFdNum() {
            return fdNum;
        }

        public void setFdNum(String fdNum) {
            this.fdNum = fdNum;
        }

        public String getFdToken() {
            return fdToken;
        }

        public void setFdToken(String fdToken) {
            this.fdToken = fdToken;
        }
    }
}
