-- The program's schema: every catalog and table that a PO or a DAO's SQL uses. Run at each start.
CREATE DATABASE IF NOT EXISTS yunying DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS tts DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS cdb DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS db_statistics DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS comment DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS common_component DEFAULT CHARACTER SET utf8mb4;

-- Parts 037_dal, 038_comment, 040_dao, 041_org (helper h3p)
CREATE DATABASE IF NOT EXISTS cas DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS shoukuan DEFAULT CHARACTER SET utf8mb4;

-- 037_dal: CAS accounts and roles
CREATE TABLE IF NOT EXISTS cas.account (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    status INT,
    KEY idx_name (name)
);
CREATE TABLE IF NOT EXISTS cas.role (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    tag VARCHAR(255),
    KEY idx_tag (tag)
);
CREATE TABLE IF NOT EXISTS cas.account_role (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    account_id BIGINT,
    role_id BIGINT,
    app_id INT,
    status INT,
    createtime DATETIME,
    KEY idx_account_id (account_id)
);
-- 037_dal: shoukuan (receivables) orders and membership goods
CREATE TABLE IF NOT EXISTS shoukuan.order_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    type INT,
    sub_type INT,
    status INT
);
CREATE TABLE IF NOT EXISTS shoukuan.success_order_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    purchase_id BIGINT,
    type INT,
    sub_type INT,
    status INT
);
CREATE TABLE IF NOT EXISTS shoukuan.goods_membership (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    purchase_id BIGINT,
    org_number INT,
    grade INT,
    price DECIMAL(12,2),
    pay_money DECIMAL(12,2),
    begin_time DATETIME,
    end_time DATETIME,
    KEY idx_purchase_id (purchase_id)
);
-- 037_dal: org club (VIP)
CREATE TABLE IF NOT EXISTS yunying.org_vip (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_number INT,
    vip_level INT,
    user_role INT,
    status INT,
    start_time DATETIME,
    end_time DATETIME,
    total_day INT,
    remain_day INT,
    order_id BIGINT,
    purchase_id BIGINT,
    order_price DECIMAL(12,2),
    pay_price DECIMAL(12,2),
    isdel TINYINT,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_org_number (org_number)
);
CREATE TABLE IF NOT EXISTS yunying.org_vip_charging_history (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_number INT,
    vip_id BIGINT,
    remain_day INT,
    status INT
);
CREATE TABLE IF NOT EXISTS yunying.org_vip_scan_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    type INT,
    sub_type INT,
    success_order_info_id BIGINT,
    purchase_id BIGINT,
    create_time DATETIME
);

-- 038_comment: teacher comments
CREATE TABLE IF NOT EXISTS comment.teacher_comment (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    purchase_id BIGINT,
    user_id BIGINT,
    teacher_user_id BIGINT,
    desc_match INT,
    teach_result INT,
    service_attitude INT,
    face_type INT,
    info TEXT,
    pid INT,
    create_time DATETIME,
    update_time DATETIME,
    fr INT,
    course_type INT,
    course_number BIGINT,
    organization_id BIGINT,
    serial_number VARCHAR(255),
    display_title VARCHAR(255),
    anonymous INT,
    KEY idx_teacher_user_id (teacher_user_id)
);

-- 040_dao: IM messages
CREATE TABLE IF NOT EXISTS yunying.im_message_info (
    msg_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    sender BIGINT,
    sender_role INT,
    receiver BIGINT,
    receiver_role INT,
    create_time DATETIME,
    KEY idx_receiver (receiver)
);

-- 041_org: org finance account and its change log
CREATE TABLE IF NOT EXISTS yunying.org_finance_account (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    org_name VARCHAR(255),
    balance DECIMAL(12,2),
    freeze_money DECIMAL(12,2),
    expected_earning DECIMAL(12,2),
    income DECIMAL(12,2),
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_org_id (org_id)
);
CREATE TABLE IF NOT EXISTS yunying.org_finance_account_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    org_name VARCHAR(255),
    pre_balance DECIMAL(12,2),
    curr_balance DECIMAL(12,2),
    pre_freeze_money DECIMAL(12,2),
    curr_freeze_money DECIMAL(12,2),
    pre_income DECIMAL(12,2),
    curr_income DECIMAL(12,2),
    pre_expected_earning DECIMAL(12,2),
    curr_expected_earning DECIMAL(12,2),
    op_type INT,
    op_info VARCHAR(255),
    create_time DATETIME,
    purchase_id BIGINT,
    op_money DECIMAL(12,2),
    teacher_id BIGINT,
    pay_type VARCHAR(255),
    op_status INT,
    note VARCHAR(255),
    order_lesson_id BIGINT,
    op_money_type INT,
    curr_pay_type VARCHAR(255),
    activity_source_user_role INT,
    is_show INT,
    dest_id BIGINT,
    op_desc VARCHAR(255),
    KEY idx_org_id (org_id)
);
