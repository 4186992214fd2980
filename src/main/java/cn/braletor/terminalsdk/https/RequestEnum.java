/*
 * The two request methods; their names are used as the HTTP method text.
 */
package cn.braletor.terminalsdk.https;

public enum RequestEnum {
    GET, POST
}
