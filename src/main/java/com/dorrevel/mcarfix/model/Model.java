package com.dorrevel.mcarfix.model;

/**
 * Only a field type: AdvertActivity and FullVideo declare a List of it and use no members.
 */
public class Model {
}
