/*
 * Marker for chat history records; typeOfHisBean returns one of three kind codes.
 */
package com.zendatro.moudles;

public interface ChatHisBean {
    int type_txt = 1;
    int type_mime = 2;
    int type_act = 3;

    int typeOfHisBean();
}
