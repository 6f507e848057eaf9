package com.selnotec.main.core;

// 消息分发器基类
public abstract class MessageRouter {
}
