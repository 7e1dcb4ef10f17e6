/*
 * Empty final class with no fields or methods.
 */
package com.study.m.html.utils;

public final class ZipMaker$$ExternalSyntheticApiModelOutline0 {
}
