package com.priletra.priletra_android.bean;

import java.io.Serializable;

/**
 * 通用javaBean
 */
public class BaseBean implements Serializable {

}
