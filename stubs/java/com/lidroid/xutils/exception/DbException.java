// Stand-in for xUtils 2 (com.lidroid.xutils.exception.DbException), which no registry serves:
// only the members this project uses.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
}
