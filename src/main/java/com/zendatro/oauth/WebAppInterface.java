/*
 * Keeps the OAuthUtil passed to its constructor in a package-visible field.
 */
package com.zendatro.oauth;

class WebAppInterface {
    OAuthUtil oAuthService;


     WebAppInterface(OAuthUtil oAuthService){
        this.oAuthService = oAuthService;
    }
}
