package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.module.BaseBean;
import com.valrera.android.xsbusi.module.FruitConfig;
import com.valrera.android.xsbusi.module.InitConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start config (init), fetched when the app starts.
 */
public class InitConfigService extends BaseService<BaseBean<InitConfig>> {

    @Override
    protected String getRequestAction() {
        return "init";
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        return new HashMap<>();
    }

    /**
     * An empty config until the first fetch has come.
     */
    public InitConfig getInitConfig() {
        return config == null || config.data == null ? new InitConfig() : config.data;
    }

    public List<FruitConfig> getFruitConfigs() {
        return getInitConfig().fruitConfigs;
    }
}
