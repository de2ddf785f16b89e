/*
 * Holds one custom permission name as a string constant under Manifest.permission.
 */
package com.dalvadex.paijinbao.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String activity="getui.permission.GetuiService.com.yzhd.paijinbao.activity";
    }
}
