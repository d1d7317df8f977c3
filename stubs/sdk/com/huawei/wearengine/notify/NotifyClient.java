// Stand-in for Huawei Wear Engine's NotifyClient (no registry here serves Wear Engine): the app only obtains it.
package com.huawei.wearengine.notify;

public class NotifyClient {
}
