/*
 * Declares a class with no fields or methods, so an instance carries only its type.
 */
package com.dallario.show.muse.bean;

public class JustBean {
}
