/*
 * Stands in for ResideMenu's (com.special.ResideMenu, obfuscated) menu listener: a() is called
 * when the menu has opened, b() when it has closed.
 */
package com.special.ResideMenu;

public interface p {
    void a();

    void b();
}
