/*
 * Lazily created, app-wide holder for the one data repository that a caller sets.
 */
package com.meltavex.weex;

import com.meltavex.base.AppDataRepositoryBase;
import com.meltavex.base.IDataRespository;

public class AppModuleData {
    private static AppModuleData m_instance = null;
    public static AppModuleData get_instance(){
        if (null != m_instance){
            return m_instance;
        }
        m_instance = new AppModuleData();
        return m_instance;
    }
    AppModuleData(){

    }
    private IDataRespository m_data_respository = null;
    public void set_data_respository(IDataRespository dataRespository){
        m_data_respository = dataRespository;
    }
    /**
     * Returns null until a repository is set; the stored value is cast to AppDataRepositoryBase,
     * so it must be one.
     */
    public AppDataRepositoryBase get_data_repository(){
        return (AppDataRepositoryBase)m_data_respository;
    }
}
