/*
 * Declares a service type that extends the IService marker and adds no methods.
 */
package com.dravanix.service;

public interface ISegmentSizeService extends IService {

}
