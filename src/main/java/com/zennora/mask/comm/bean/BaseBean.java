package com.zennora.mask.comm.bean;

import java.io.Serializable;

/**
 * Base of the JSON beans.
 */
public class BaseBean implements Serializable {
}
