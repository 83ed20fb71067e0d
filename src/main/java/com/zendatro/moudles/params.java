/*
 * Mutable holder for one params string; the javadoc sample shows pipe-separated name:number pairs,
 * and the field is also public.
 */
package com.zendatro.moudles;

public class params {
    /**
     * params : querychat:139|emotion:179
     */

    public String params;

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "params{" +
                "params='" + params + '\'' +
                '}';
    }
}
