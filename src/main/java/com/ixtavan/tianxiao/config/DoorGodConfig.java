package com.ixtavan.tianxiao.config;

import com.ixtavan.doorgod.dao.impl.DoorGodClientDaoImpl;
import com.ixtavan.doorgod.dao.impl.DoorGodUserDaoImpl;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The DoorGod DAOs of the old package layout (com.ixtavan.doorgod.dao), which the assignment sub-system
 * uses. They lie outside the scanned com.ixtavan.tianxiao, so they are imported here (bean names are the
 * class names, so they never clash with the new layout's DAOs of the same simple names).
 */
@Configuration
@Import({DoorGodUserDaoImpl.class, DoorGodClientDaoImpl.class})
public class DoorGodConfig {
}
