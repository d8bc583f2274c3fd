// Stand-in for the licence details of the licensed garnetor matching engine. No licence is
// ever loaded here, so maxUsers stays 0.
package com.garnetor.engine;

public class LicenseInfo {
    public int maxUsers;
}
