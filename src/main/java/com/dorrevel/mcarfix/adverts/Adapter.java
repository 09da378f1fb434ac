package com.dorrevel.mcarfix.adverts;

/**
 * Only a field type: AdvertActivity and FullVideo declare a field of it and never build or use it.
 */
public class Adapter {
}
