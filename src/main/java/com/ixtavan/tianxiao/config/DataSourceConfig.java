package com.ixtavan.tianxiao.config;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

import com.zaxxer.hikari.HikariDataSource;

/**
 * The data sources the code asks for by name. All catalogs (yunying, tts, db_statistics, ...) live on one
 * MariaDB server and the SQL names its catalog, so the names share one pool: a transaction then spans them all.
 */
@Configuration
public class DataSourceConfig {

    @Primary
    @Bean(name = {"yunyingDataSource", "ttsDataSource", "cdbDataSource"})
    @ConfigurationProperties("spring.datasource.hikari")
    public HikariDataSource yunyingDataSource(DataSourceProperties properties) {
        return properties.initializeDataSourceBuilder().type(HikariDataSource.class).build();
    }

    @Bean(name = {"transactionManager", "yunyingTransactionManager"})
    public DataSourceTransactionManager transactionManager(DataSource dataSource) {
        return new DataSourceTransactionManager(dataSource);
    }
}
