/*
 * Abstract base that keeps the shared CoService in m_service; subclasses supply clean and
 * registerActivityMsgHandlers.
 */
package com.selnotec.main.objmgr.background;

import com.selnotec.main.core.CoService;

/**
 * 后台数据处理基类
 * */
public abstract class BackgroundBase {
    CoService m_service = null;
    BackgroundBase(CoService service) {
        m_service = service;
    }
    public abstract void clean();                       // 重置
    public abstract void registerActivityMsgHandlers(); // 注册消息
}
