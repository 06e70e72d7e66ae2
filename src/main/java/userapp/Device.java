package userapp;

/** 
 * The parameters which defined this way are device-specific.
 * Contains generic parameters which can slightly vary from device to device.
*/
class Device extends DeviceBase
{

} // Device
