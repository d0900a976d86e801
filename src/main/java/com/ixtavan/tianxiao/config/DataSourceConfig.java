package com.ixtavan.tianxiao.config;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

import com.zaxxer.hikari.HikariDataSource;

/**
 * The data sources the code asks for by name. All catalogs (yunying, tts, db_statistics, ...) live on one
 * MariaDB server and the SQL names its catalog, so the names share one pool: a transaction then spans them all.
 * schema.sql (CREATE DATABASE/TABLE IF NOT EXISTS) runs as soon as the pool is made, before any bean can use it:
 * the DAOs build their JdbcTemplate from the data source themselves, out of reach of Boot's script ordering.
 */
@Configuration
public class DataSourceConfig {

    @Primary
    @Bean(name = {"yunyingDataSource", "ttsDataSource", "cdbDataSource"})
    public HikariDataSource yunyingDataSource(DataSourceProperties properties, Environment environment) {
        HikariDataSource dataSource = properties.initializeDataSourceBuilder().type(HikariDataSource.class).build();
        Binder.get(environment).bind("spring.datasource.hikari", Bindable.ofInstance(dataSource));
        new ResourceDatabasePopulator(false, false, "UTF-8", new ClassPathResource("schema.sql")).execute(dataSource);
        return dataSource;
    }

    @Bean(name = {"transactionManager", "yunyingTransactionManager"})
    public DataSourceTransactionManager transactionManager(DataSource dataSource) {
        return new DataSourceTransactionManager(dataSource);
    }
}
