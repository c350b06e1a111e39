/*
 * Stand-in for the plug-in host's base of a plug-in's entry class (not part of this code); the host
 * calls the entry's own init, login, pay and logout.
 */
package cn.peltevan.yesdk.controllers.base;

public class YeSDKPluginInterface {
}
