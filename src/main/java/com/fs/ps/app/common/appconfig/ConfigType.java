package com.fs.ps.app.common.appconfig;

/**
 * Kind of a stored application setting, kept as its name in fs_app_config_model.type.
 */
public enum ConfigType {
    GENERAL
}
