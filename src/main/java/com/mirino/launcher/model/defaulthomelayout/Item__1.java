package com.mirino.launcher.model.defaulthomelayout;

import b.c.a.a.o;
import b.c.a.a.q;
import b.c.a.a.s;

/**
 * Leaf entry nested inside an Item; it has only a package and a type, so nothing can nest below
 * it.
 */
@o
@q(q.a_2.NON_NULL)
public class Item__1 {

    /**
     * Both fields start as null and hold only what was last set.
     */
    @s("app_package")
    private String appPackage;
    @s("type")
    private String type;

    /**
     * 
     * @return
     *     The appPackage
     */
    @s("app_package")
    public String getAppPackage() {
        return appPackage;
    }

    /**
     * 
     * @param appPackage
     *     The app_package
     */
    @s("app_package")
    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * 
     * @return
     *     The type
     */
    @s("type")
    public String getType() {
        return type;
    }

    /**
     * 
     * @param type
     *     The type
     */
    @s("type")
    public void setType(String type) {
        this.type = type;
    }

}
