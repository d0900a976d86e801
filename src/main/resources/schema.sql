-- The program's schema: every catalog and table that a PO or a DAO's SQL uses. Run at each start.
CREATE DATABASE IF NOT EXISTS yunying DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS tts DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS cdb DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS db_statistics DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS comment DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS common_component DEFAULT CHARACTER SET utf8mb4;

-- Parts 037_dal, 038_comment, 040_dao, 041_org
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

-- Part 004_tianxiao: dal.org / dal.wx / dal.tx / dal.export
-- create_time columns default to the insert time (several callers save a PO without setting it); soft-delete flags and account_version default to 0.
CREATE TABLE IF NOT EXISTS yunying.org_account (
    id INT AUTO_INCREMENT PRIMARY KEY,
    number INT,
    mobile VARCHAR(255),
    country_code VARCHAR(255),
    password VARCHAR(255),
    is_del INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_mobile (mobile)
);
CREATE TABLE IF NOT EXISTS yunying.org_app_login (
    org_id INT PRIMARY KEY,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.org_branchs (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    branch_name VARCHAR(255),
    province VARCHAR(255),
    county VARCHAR(255),
    district VARCHAR(255),
    address VARCHAR(255),
    latitude VARCHAR(255),
    longitude VARCHAR(255),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id)
);
CREATE TABLE IF NOT EXISTS yunying.org_group_msg (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    subject VARCHAR(255),
    content TEXT,
    msg_type INT,
    student_ids VARCHAR(255),
    fan_ids VARCHAR(255),
    course_ids VARCHAR(255),
    receiver_size INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id)
);
CREATE TABLE IF NOT EXISTS yunying.org_group_msg_receiver (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    msg_id BIGINT,
    org_id BIGINT,
    type INT,
    receiver_id BIGINT,
    open_id VARCHAR(255),
    received TINYINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id)
);
CREATE TABLE IF NOT EXISTS yunying.org_homepage_config (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    template_id INT,
    title VARCHAR(255),
    head_img VARCHAR(255),
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id)
);
CREATE TABLE IF NOT EXISTS yunying.org_info (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    name VARCHAR(255),
    shortname VARCHAR(255),
    org_type INT,
    area_id BIGINT,
    contacts VARCHAR(255),
    extension VARCHAR(255),
    logo BIGINT,
    latitude DOUBLE,
    longitude DOUBLE,
    id_card_type INT,
    id_card VARCHAR(255),
    id_card_storage_id INT,
    biz_license VARCHAR(255),
    biz_license_storage_id INT,
    sch_license_type INT,
    sch_license VARCHAR(255),
    sch_license_storage_id INT,
    audit_status INT,
    reject_reason VARCHAR(255),
    reject_reason_other VARCHAR(255),
    sign_status INT,
    marketing_status INT,
    teacher_signin INT,
    createtime DATETIME DEFAULT CURRENT_TIMESTAMP,
    updatetime DATETIME,
    KEY idx_org_id (org_id)
);
CREATE TABLE IF NOT EXISTS yunying.org_pay_password (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    password VARCHAR(255),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id)
);
CREATE TABLE IF NOT EXISTS yunying.org_photo (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    category INT,
    org_storage_id INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id)
);
CREATE TABLE IF NOT EXISTS yunying.org_recommend_teacher (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    teacher_id BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id)
);
CREATE TABLE IF NOT EXISTS yunying.org_role_info (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id)
);
CREATE TABLE IF NOT EXISTS yunying.org_storage (
    id INT AUTO_INCREMENT PRIMARY KEY,
    fid VARCHAR(255),
    sn VARCHAR(255),
    size BIGINT,
    mime_type INT,
    source INT,
    is_del INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_students (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    user_id BIGINT,
    student_name VARCHAR(255),
    nick_name VARCHAR(255),
    pinyin VARCHAR(255),
    mobile VARCHAR(255),
    show_mobile VARCHAR(255),
    parent_name VARCHAR(255),
    parent_mobile VARCHAR(255),
    relationship INT,
    weixin VARCHAR(255),
    avatar BIGINT,
    gender INT,
    birthday DATETIME,
    school VARCHAR(255),
    degree_class VARCHAR(255),
    roll_number VARCHAR(255),
    qq VARCHAR(255),
    mail VARCHAR(255),
    address VARCHAR(255),
    address_detail TEXT,
    area_id BIGINT,
    latitude DOUBLE,
    longitude DOUBLE,
    father_occupation VARCHAR(255),
    mather_occupation VARCHAR(255),
    remark TEXT,
    branch_id BIGINT,
    source INT,
    origin INT,
    advisory_status INT,
    lesson_status INT,
    enable_status INT,
    add_cascade_id INT,
    next_remind_time DATETIME,
    last_remind_time DATETIME,
    last_follow_time DATETIME,
    pwd VARCHAR(255),
    custom_search_value VARCHAR(255),
    del_status INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id),
    KEY idx_user_id (user_id),
    KEY idx_mobile (mobile)
);
CREATE TABLE IF NOT EXISTS yunying.org_student_guardian_relevance (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    student_id BIGINT,
    name VARCHAR(255),
    mobile VARCHAR(255),
    relation INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id),
    KEY idx_mobile (mobile)
);
CREATE TABLE IF NOT EXISTS yunying.tx_student_status_statistics_by_day (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    studying_count INT,
    past_count INT,
    tocharge_count INT,
    all_count INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_org_id (org_id)
);
CREATE TABLE IF NOT EXISTS yunying.tx_app_pv (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    count INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_org_id (org_id)
);
CREATE TABLE IF NOT EXISTS yunying.tx_campus_account (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id)
);
CREATE TABLE IF NOT EXISTS yunying.tx_cascade_account (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    credential_id INT,
    account_type INT,
    title VARCHAR(255),
    status INT,
    isdel INT DEFAULT 0,
    account_version INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id),
    KEY idx_credential_id (credential_id)
);
CREATE TABLE IF NOT EXISTS yunying.tx_common_rule (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    student_mobile_rule INT,
    call_mobile_rule INT,
    teacher_sign_rule INT,
    consume_rule INT,
    vip_consume_rule INT,
    left_kexiao_rule INT,
    full_class_rule INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id)
);
CREATE TABLE IF NOT EXISTS yunying.tx_kefu_rule (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    consult_rule INT,
    bespeak_rule INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id)
);
CREATE TABLE IF NOT EXISTS tts.tts_sms (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    operator_id BIGINT,
    user_role INT,
    mobile VARCHAR(255),
    content TEXT,
    message_type INT,
    send_sms_key BIGINT,
    send_result INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_mobile (mobile)
);
CREATE TABLE IF NOT EXISTS yunying.wx_mobile_last_login (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    mobile VARCHAR(255),
    org_id INT,
    cascade_id INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id),
    KEY idx_mobile (mobile)
);
CREATE TABLE IF NOT EXISTS yunying.tx_account_operate_record (
    id INT AUTO_INCREMENT PRIMARY KEY,
    op_time DATETIME,
    op_account VARCHAR(255),
    op_type INT,
    op_detail TEXT,
    op_org_id INT
);
CREATE TABLE IF NOT EXISTS db_statistics.tx_logstat_event (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    event_time BIGINT,
    statistic_id VARCHAR(255),
    user_number BIGINT,
    user_id BIGINT,
    role_id BIGINT,
    role_type INT,
    data_account_type INT,
    mobile VARCHAR(255),
    app_terminal VARCHAR(255),
    device_id VARCHAR(255),
    app_test VARCHAR(255),
    pt VARCHAR(255),
    hour VARCHAR(255),
    KEY idx_user_id (user_id),
    KEY idx_mobile (mobile)
);
CREATE TABLE IF NOT EXISTS yunying.tx_statistic_data (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    shortname VARCHAR(255),
    org_number INT,
    backlog_total INT,
    backlog_finish INT,
    backlog_expire INT,
    clue_total INT,
    clue_wechat INT,
    clue_reserve INT,
    clue_call INT,
    consult_user_total INT,
    increment_student_total INT,
    is_wechat_authorizer INT,
    is_wechat_menu INT,
    wechat_fans_total INT,
    course_total INT,
    arranged_class_total INT,
    lesson_total INT,
    course_sms_total INT,
    income_sum DECIMAL(12,2),
    income_total INT,
    sign_lesson_total INT,
    sign_student_total INT,
    cash_purchase_sum DECIMAL(12,2),
    comment_by_student INT,
    comment_by_teacher INT,
    teacher_total INT,
    room_total INT,
    activity_total INT,
    activity_access_total INT,
    activity_enroll_total INT,
    draw_activity_total INT,
    draw_user_total INT,
    draw_winner_total INT,
    vote_activity_total INT,
    vote_access_total INT,
    vote_total INT,
    referral_activity_total INT,
    referral_access_total INT,
    broker_total INT,
    referral_total INT,
    group_msg_total INT,
    msg_receiver_total INT,
    is_use_homepage INT,
    uv_total INT,
    pv_total INT,
    login_total INT,
    wechat_authorizer_of_student_total INT,
    sms_total INT,
    org_call_record_count INT,
    org_call_record_time INT,
    way INT,
    comment_system_total INT,
    comment_not_system_total INT,
    compus_type_desc VARCHAR(255),
    sub_orgNumber INT,
    account_type_desc VARCHAR(255),
    service_type_desc VARCHAR(255),
    student_total INT,
    study_student_total INT,
    call_service_count INT,
    call_service_duration INT,
    comment_student_system_total INT,
    comment_student_not_system_total INT,
    comment_consult_system_total INT,
    comment_consult_not_system_total INT,
    update_time DATETIME,
    start_date VARCHAR(255),
    cur_date VARCHAR(255)
);
-- staff login credentials, joined by TxCascadeAccountDaoImpl (its PO TXCascadeCredential is not written yet)
CREATE TABLE IF NOT EXISTS yunying.tx_cascade_credential (
    id INT AUTO_INCREMENT PRIMARY KEY,
    mobile VARCHAR(255),
    name VARCHAR(255),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_mobile (mobile)
);

-- Part 005_tianxiao: dal.org (tts lessons, attendance, conflicts, rooms, kexiao, student/teacher lessons, course*,
-- Wx* micro-school), dal.comment, dal.vzhibo, dal.signup sync cursor
CREATE TABLE IF NOT EXISTS tts.org_comment_audit (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    area_id BIGINT,
    score DECIMAL(12,2),
    score_all DECIMAL(12,2),
    total_score BIGINT,
    total_score_all BIGINT,
    comment_count BIGINT,
    comment_count_all BIGINT,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS tts.org_lesson_comment (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    course_id BIGINT,
    lesson_id BIGINT,
    from_id BIGINT,
    to_id BIGINT,
    user_role INT,
    score INT,
    star_score INT,
    content TEXT,
    custom_fast_comment TEXT,
    storage_ids TEXT,
    sound_id BIGINT,
    sound_length INT,
    is_system TINYINT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS tts.org_lesson_comment_sms (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    lesson_id BIGINT,
    user_id BIGINT,
    user_role INT,
    send INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_custom_fast_comment (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    comment VARCHAR(255),
    sort INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_kexiao_change_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    event_type INT,
    info TEXT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS tts.org_class_lesson (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    course_id BIGINT,
    room_id BIGINT,
    layout_id BIGINT,
    number INT,
    name VARCHAR(255),
    start_time DATETIME,
    end_time DATETIME,
    del_status INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS tts.org_class_room (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    branch_id BIGINT,
    room_name VARCHAR(255),
    room_size INT,
    del_status TINYINT DEFAULT 0,
    recycle_status INT DEFAULT 0,
    recycle_time DATETIME,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS tts.org_course_consume_rule (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    course_id BIGINT,
    rule_value INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS tts.org_course_extra (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    course_id BIGINT,
    effect_days INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_org_course_kexiao (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    course_id BIGINT,
    type INT,
    course_type_name VARCHAR(255),
    kexiao BIGINT,
    start_time DATETIME
);
CREATE TABLE IF NOT EXISTS tts.org_course_room (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    course_id BIGINT,
    room_id BIGINT,
    is_default TINYINT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS tts.org_course_seat (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    course_id BIGINT,
    layout_id BIGINT,
    seat_id INT,
    user_id BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS tts.org_course_sms (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    course_id BIGINT,
    user_id BIGINT,
    user_role INT,
    send INT DEFAULT 0,
    view_status INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS tts.org_course_student_op (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    student_id BIGINT,
    from_course_id BIGINT,
    to_course_id BIGINT,
    status INT DEFAULT 0,
    cause VARCHAR(255),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS tts.org_lesson_conflict (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    lesson_id BIGINT,
    teacher_id BIGINT,
    room_id BIGINT,
    start_time DATETIME,
    end_time DATETIME,
    del_status INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS tts.org_lesson_sign (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    course_id BIGINT,
    lesson_id BIGINT,
    user_id BIGINT,
    user_role INT,
    status INT DEFAULT 0,
    source INT,
    cascade_id BIGINT,
    teacher_id INT,
    sign_remark VARCHAR(255),
    send_to_stu INT DEFAULT 0,
    random_uuid VARCHAR(255),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS tts.org_lesson_sign_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    course_id BIGINT,
    lesson_id BIGINT,
    user_id BIGINT,
    user_role INT,
    status INT DEFAULT 0,
    old_status INT,
    source INT,
    cascade_id BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS tts.org_student_course (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    course_id BIGINT,
    real_course_id BIGINT,
    student_id BIGINT,
    student_name VARCHAR(255),
    student_mobile VARCHAR(255),
    status INT DEFAULT 0,
    lesson_count INT,
    charge_unit INT,
    del_status INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_org_student_kexiao (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT,
    student_id BIGINT,
    course_id BIGINT,
    class_id BIGINT,
    lesson_id BIGINT,
    student_lesson_id BIGINT,
    org_id BIGINT,
    amount BIGINT,
    lesson_duration INT,
    charge_unit INT,
    lesson_type INT,
    del_status INT DEFAULT 0,
    mark_time DATETIME,
    start_time DATETIME,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    kexiao_duration INT
);
CREATE TABLE IF NOT EXISTS tts.org_student_lesson (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    course_id BIGINT,
    lesson_id BIGINT,
    student_id BIGINT,
    student_name VARCHAR(255),
    student_mobile VARCHAR(255),
    lesson_type INT,
    lesson_duration INT,
    kexiao_duration INT,
    kexiao_status INT DEFAULT 0,
    start_status INT DEFAULT 0,
    del_status INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS tts.org_teacher_branch (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    branch_id BIGINT,
    user_id BIGINT,
    type INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS tts.org_teacher_lesson (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    course_id BIGINT,
    lesson_id BIGINT,
    teacher_id BIGINT,
    teacher_name VARCHAR(255),
    del_status INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS tts.org_time_span (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    start_time TIME,
    end_time TIME,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.wx_banner (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    title VARCHAR(255),
    storage_id BIGINT,
    link_url VARCHAR(255),
    status INT DEFAULT 0,
    sort INT DEFAULT 0,
    is_del INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.wx_biz_schedule (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_type INT,
    biz_key BIGINT,
    schedule_time DATETIME,
    status INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.wx_category (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    type INT,
    name VARCHAR(255),
    sort INT DEFAULT 0,
    is_del INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.wx_cloud_source (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    cloud_id BIGINT,
    biz_type INT,
    source_type INT,
    name VARCHAR(255),
    tag VARCHAR(255),
    content_type VARCHAR(255),
    remark VARCHAR(255),
    size BIGINT,
    status INT DEFAULT 0,
    forbidden INT,
    visible INT,
    is_del INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.wx_common_counter (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    main_key VARCHAR(255),
    second_key VARCHAR(255),
    value BIGINT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.wx_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    config_key VARCHAR(255),
    config_value TEXT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.wx_contact_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    rich_content TEXT,
    cover_id BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.wx_courseware (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    course_id BIGINT,
    source_id BIGINT,
    name VARCHAR(255),
    sort INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.wx_favorite (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    type INT,
    biz_id BIGINT,
    status INT DEFAULT 0,
    sort INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.wx_flow_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    source_id BIGINT,
    source_type INT,
    date VARCHAR(255),
    flow BIGINT,
    play_count BIGINT,
    complete_count BIGINT,
    play_length BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.wx_lesson_access_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    student_id BIGINT,
    course_id BIGINT,
    lesson_id BIGINT,
    enter_type BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.wx_live_room (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    course_id BIGINT,
    lesson_id BIGINT,
    room_id BIGINT,
    title VARCHAR(255),
    teacher_id BIGINT,
    admin_id BIGINT,
    start_time DATETIME,
    end_time DATETIME,
    play_back INT,
    user_count BIGINT DEFAULT 0,
    is_del INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.wx_live_room_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    room_id BIGINT,
    max_num INT,
    record_time DATETIME,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.wx_news (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    category_id BIGINT,
    title VARCHAR(255),
    cover_id BIGINT,
    rich_content TEXT,
    operator_id INT,
    status INT DEFAULT 0,
    publish_time DATETIME,
    is_del INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.wx_room_user_count (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    room_id BIGINT,
    user_count BIGINT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.wx_template (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    template_code VARCHAR(255),
    name VARCHAR(255),
    content TEXT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.wx_template_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    template_code VARCHAR(255),
    status INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.wx_video_lesson (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    course_id BIGINT,
    lesson_id BIGINT,
    source_id BIGINT,
    is_del INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_vzhibo_blackboard (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    lesson_id INT,
    content TEXT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_vzhibo_event_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    lesson_id INT,
    user_id INT,
    user_type INT,
    event_type INT,
    flag VARCHAR(255),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_vzhibo_invitee (
    id INT AUTO_INCREMENT PRIMARY KEY,
    scene_id INT,
    open_id VARCHAR(255),
    inviter_open_id VARCHAR(255),
    invite_num INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_vzhibo_lesson (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    org_number BIGINT,
    room_id INT,
    owner_id INT,
    owner_type INT,
    name VARCHAR(255),
    avatar VARCHAR(255),
    storage_id BIGINT,
    description TEXT,
    password VARCHAR(255),
    hidden INT DEFAULT 0,
    status INT DEFAULT 0,
    start_time DATETIME,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_vzhibo_lesson_student (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    room_id INT,
    lesson_id INT,
    open_id VARCHAR(255),
    status INT DEFAULT 0,
    no_need_pwd INT DEFAULT 0,
    invite_pic_ready INT DEFAULT 0,
    invite_pic_url VARCHAR(255),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_vzhibo_message (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    lesson_id INT,
    area_type INT,
    msg_type INT,
    unique_id VARCHAR(255),
    student_id BIGINT,
    openid VARCHAR(255),
    nickname VARCHAR(255),
    avatar VARCHAR(255),
    content TEXT,
    url VARCHAR(255),
    storage_id BIGINT,
    width INT,
    height INT,
    duration INT,
    isdel INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_vzhibo_room (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    name VARCHAR(255),
    avatar VARCHAR(255),
    description TEXT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.org_tts_sync_timestamp (
    id INT AUTO_INCREMENT PRIMARY KEY,
    sync_type INT,
    sync_time DATETIME,
    sync_id BIGINT
);

-- part 004_tianxiao: dal.activity/article/addressbook/index/helpcenter/commons/upload/wechat
CREATE TABLE IF NOT EXISTS yunying.tx_org_share_info (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_number` BIGINT,
    `org_id` BIGINT,
    `org_logo` VARCHAR(255),
    `register_time` DATETIME,
    `register_rank` INT,
    `comment_time` DATETIME,
    `comment_logo` VARCHAR(255),
    `comment_content` VARCHAR(255),
    `live_class_time` DATETIME,
    `live_class_user_count` INT,
    `student_count` INT,
    `student_over_rate` DECIMAL(12,2),
    `teacher_name` VARCHAR(255),
    `teacher_student_count` INT,
    `teacher_logo` VARCHAR(255),
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_pic_article_detail (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `article_id` VARCHAR(255),
    `pic_article_id` BIGINT,
    `is_show_qr_code` INT
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` INT,
    `title` VARCHAR(255),
    `type` INT,
    `switcher` INT,
    `isdel` INT DEFAULT 0,
    `create_time` VARCHAR(255) DEFAULT CURRENT_TIMESTAMP,
    `update_time` VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_access_log (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `activity_id` BIGINT,
    `category` INT,
    `day_span` BIGINT,
    `count` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_conf (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `activity_id` BIGINT,
    `template_id` INT,
    `start_time` DATETIME,
    `end_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_enroll (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `activity_id` BIGINT,
    `name` VARCHAR(255),
    `mobile` VARCHAR(255),
    `content` TEXT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_wechat_filter (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `weixin` VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_wechat_replace (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `origin_org_id` INT,
    `replace_org_id` INT,
    `need_filter_subscribe` TINYINT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_marketing_entry (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `name` VARCHAR(255),
    `url` VARCHAR(255),
    `visible` INT
);
CREATE TABLE IF NOT EXISTS yunying.tx_org_contact (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `name` VARCHAR(255),
    `mobile` VARCHAR(255),
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_sms_account (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `send_month` DATETIME,
    `count_limit` INT,
    `total_count` INT
);
CREATE TABLE IF NOT EXISTS yunying.tx_sms_group_send_record (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `create_cascade_id` BIGINT,
    `content` TEXT,
    `all_receiver` TEXT,
    `total_count` INT,
    `send_status` INT,
    `send_time` DATETIME,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_template (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `type_id` INT,
    `name` VARCHAR(255),
    `thumb_nail` VARCHAR(255),
    `url` VARCHAR(255),
    `use_count` INT DEFAULT 0,
    `status` INT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_common (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `activity_id` BIGINT,
    `org_id` BIGINT,
    `title` VARCHAR(255),
    `template_id` INT,
    `template_type_id` INT,
    `start_time` DATETIME,
    `end_time` DATETIME,
    `status` INT,
    `del_status` INT DEFAULT 0,
    `access_count` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_org_version_consult (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `apply_type` INT,
    `apply_date` DATETIME,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_upload_record (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `uid` VARCHAR(255),
    `url` VARCHAR(255),
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_article (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `article_id` VARCHAR(255),
    `org_id` BIGINT,
    `title` VARCHAR(255),
    `source` INT,
    `type` INT,
    `author` VARCHAR(255),
    `content` TEXT,
    `translator` VARCHAR(255),
    `public_time` DATETIME,
    `original_url` VARCHAR(255),
    `thumb_nail` VARCHAR(255),
    `introduction` TEXT,
    `access_num` VARCHAR(255),
    `support_num` VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_pic_article (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `title` VARCHAR(255),
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_user (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `activity_id` BIGINT,
    `category` INT,
    `wechat_open_id` VARCHAR(255),
    `done_date` VARCHAR(255),
    `done_count` INT DEFAULT 0,
    `options_id` BIGINT,
    `user_info` TEXT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_draw (
    `activity_id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `name` VARCHAR(255),
    `template_id` INT,
    `template_type_id` INT,
    `start_time` DATETIME,
    `end_time` DATETIME,
    `info_fill_status` INT,
    `status` INT,
    `del_status` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_draw_prize (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `activity_id` BIGINT,
    `grade` INT,
    `name` VARCHAR(255),
    `url` VARCHAR(255),
    `number` INT,
    `count_limit` INT,
    `win_num` INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_draw_winner (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `activity_id` BIGINT,
    `grade` INT,
    `prize_name` VARCHAR(255),
    `wechat_open_id` VARCHAR(255),
    `nick_name` VARCHAR(255),
    `name` VARCHAR(255),
    `mobile` VARCHAR(255),
    `address` VARCHAR(255),
    `user_info` TEXT,
    `check_in_time` DATETIME,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_pic (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `activity_id` BIGINT,
    `url` VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_group_class (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `activity_id` BIGINT,
    `name` VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_referral_gift (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `activity_id` BIGINT,
    `type` INT,
    `gift_desc` VARCHAR(255),
    `introduce_way_desc` VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_referral (
    `activity_id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `title` VARCHAR(255),
    `template_id` BIGINT,
    `start_time` DATETIME,
    `end_time` DATETIME,
    `status` INT,
    `del_status` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_referral_record (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `activity_id` BIGINT,
    `account_type` INT,
    `account_num` VARCHAR(255),
    `broker_name` VARCHAR(255),
    `broker_phone` VARCHAR(255),
    `referral_name` VARCHAR(255),
    `referral_phone` VARCHAR(255),
    `referral_desc` VARCHAR(255),
    `gift_id` BIGINT,
    `gift_desc` VARCHAR(255),
    `introduce_way_desc` VARCHAR(255),
    `type` INT,
    `settlement_status` INT,
    `mark_time` DATETIME,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_vote (
    `activity_id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `name` VARCHAR(255),
    `introduction` TEXT,
    `top_pic` VARCHAR(255),
    `count_limit` INT,
    `is_voted_by_day` INT,
    `is_rank_sort` INT,
    `info_fill_status` INT,
    `template_id` INT,
    `template_type_id` INT,
    `start_time` DATETIME,
    `end_time` DATETIME,
    `status` INT,
    `del_status` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_activity_vote_option (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `activity_id` BIGINT,
    `name` VARCHAR(255),
    `introduction` TEXT,
    `pic` VARCHAR(255),
    `status` INT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_address_book (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `name` VARCHAR(255),
    `unit` VARCHAR(255),
    `longitude` VARCHAR(255),
    `latitude` VARCHAR(255),
    `last_use` INT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.bis_article_info (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `title` VARCHAR(255),
    `summary` TEXT,
    `cover_url` TEXT,
    `ori_article_url` VARCHAR(255),
    `author` VARCHAR(255),
    `content` TEXT,
    `publish_time` DATETIME,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.bis_channel_info (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `name` VARCHAR(255),
    `extra_like_id` VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS yunying.bis_feed_channel (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `feed_id` BIGINT,
    `channel_id` BIGINT,
    `publish_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_common_dict (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `dict_key` VARCHAR(255),
    `dict_value` VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS yunying.tx_help_center (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `pid` INT,
    `tab_index` INT,
    `title` VARCHAR(255),
    `template_id` INT,
    `isdel` INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS yunying.tx_help_center_template (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `title` VARCHAR(255),
    `content` TEXT,
    `isdel` INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS yunying.tx_app_config (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `name` VARCHAR(255),
    `group_id` INT,
    `group_name` VARCHAR(255),
    `permission_code` BIGINT,
    `version` VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS yunying.tx_visitor (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `mobile` VARCHAR(255),
    `password` VARCHAR(255),
    `status` INT,
    `send_mail` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_yunying_info (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `content` TEXT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.tx_upload_records (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `file_name` VARCHAR(255),
    `upload_type` INT,
    `status` INT,
    `total_count` INT,
    `success_count` INT,
    `fail_count` INT,
    `repeat_count` INT,
    `error_file_url` VARCHAR(255),
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_wechat_authorization_info (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `org_id` INT,
    `authorizer_app_id` VARCHAR(255),
    `authorizer_access_token` VARCHAR(255),
    `func_info` TEXT,
    `is_del` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_wechat_authorizer_info (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `org_id` INT,
    `authorizer_app_id` VARCHAR(255),
    `user_name` VARCHAR(255),
    `nick_name` VARCHAR(255),
    `service_type` INT,
    `verify_type` INT,
    `qrcode_url` VARCHAR(255),
    `qrcode_storage_id` INT,
    `fans_sync_status` INT DEFAULT 0,
    `media_news_sync_status` INT DEFAULT 0,
    `is_del` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_wechat_fans (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `authorizer_app_id` VARCHAR(255),
    `open_id` VARCHAR(255),
    `nick` VARCHAR(255),
    `sex` INT,
    `city` VARCHAR(255),
    `country` VARCHAR(255),
    `province` VARCHAR(255),
    `language` VARCHAR(255),
    `head_img_url` VARCHAR(255),
    `head_img_url_gsx` VARCHAR(255) DEFAULT '',
    `remark` VARCHAR(255),
    `groug_id` INT,
    `subscribe` INT,
    `subscribe_time` DATETIME,
    `last_communication_time` DATETIME,
    `longitude` DOUBLE,
    `latitude` DOUBLE,
    `default_org_number` BIGINT,
    `is_del` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    UNIQUE KEY uk_open_id (`open_id`)
);
CREATE TABLE IF NOT EXISTS yunying.org_wechat_custom_activity (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `authorizer_app_id` VARCHAR(255),
    `activity_id` INT,
    `activity_type` INT,
    `title` VARCHAR(255),
    `description` VARCHAR(255),
    `pic_url` VARCHAR(255),
    `qr_code_url` VARCHAR(255),
    `key_word` VARCHAR(255),
    `origin_org_id` INT,
    `replace_org_id` INT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_wechat_custom_menu (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `authorizer_app_id` VARCHAR(255),
    `json` TEXT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_wechat_data_sync_log (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `authorizer_app_id` VARCHAR(255),
    `sync_type` INT,
    `status` INT,
    `amount_expected` INT,
    `amount_completed` INT,
    `start_time` DATETIME,
    `end_time` DATETIME,
    `expire_time` DATETIME,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_wechat_media_news (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `authorizer_app_id` VARCHAR(255),
    `media_id` VARCHAR(255),
    `type` INT,
    `content` TEXT,
    `wechat_update_time` DATETIME,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_wechat_menu (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `org_id` INT,
    `pid` INT,
    `level` INT,
    `name` VARCHAR(255),
    `url` VARCHAR(255),
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_wechat_openid_record (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `authorizer_app_id` VARCHAR(255),
    `org_id` BIGINT,
    `open_id` VARCHAR(255),
    `entity_id` BIGINT,
    `entity_type` INT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_wechat_reply_keyword (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `authorizer_app_id` VARCHAR(255),
    `keyword` TEXT,
    `media_type` INT,
    `content` TEXT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_wechat_reply_subscribe (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `authorizer_app_id` VARCHAR(255),
    `media_type` INT,
    `content` TEXT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_wechat_template (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `authorizer_app_id` VARCHAR(255),
    `original_template_id` VARCHAR(255),
    `authorizer_template_id` VARCHAR(255),
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.org_wechat_qrcode_scene (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `biz_type` INT,
    `biz_id` INT,
    `role_type` INT,
    `role_id` INT,
    `role_str` VARCHAR(255),
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.org_wechat_subscribe_qrcode (
    `id` INT AUTO_INCREMENT PRIMARY KEY,
    `org_id` INT,
    `authorizer_app_id` VARCHAR(255),
    `qr_code` VARCHAR(255),
    `head_qr_code` VARCHAR(255),
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS yunying.org_unified_wechat_account (
    `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `org_number` BIGINT,
    `master_org_id` INT,
    `init_status` INT,
    `del_status` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);

-- Part 004_tianxiao dal.roster/advisory/callservice/push/msg/show/sync/todo/pcAuthority and 035_dal
CREATE TABLE IF NOT EXISTS yunying.tx_callservice_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` INT,
    `call_status` INT,
    `connect_minutes` INT,
    `total_minutes` INT,
    `called_app_Id` VARCHAR(255),
    `called_beginCallTime` DATETIME,
    `called_byetype` VARCHAR(255),
    `called_callSid` VARCHAR(255),
    `called_called` VARCHAR(255),
    `called_caller` VARCHAR(255),
    `called_duration` INT,
    `called_endtime` DATETIME,
    `called_lineNumber` VARCHAR(255),
    `called_lostRate` VARCHAR(255),
    `called_ringingBeginTime` DATETIME,
    `called_ringingEndTime` DATETIME,
    `called_starttime` DATETIME,
    `called_subId` VARCHAR(255),
    `called_userData` INT,
    `caller_appId` VARCHAR(255),
    `caller_beginCallTime` DATETIME,
    `caller_byetype` VARCHAR(255),
    `caller_callSid` VARCHAR(255),
    `caller_called` VARCHAR(255),
    `caller_caller` VARCHAR(255),
    `caller_duration` INT,
    `caller_endtime` DATETIME,
    `caller_lineNumber` VARCHAR(255),
    `caller_lostRate` VARCHAR(255),
    `caller_ringingBeginTime` DATETIME,
    `caller_ringingEndTime` DATETIME,
    `caller_starttime` DATETIME,
    `caller_subId` VARCHAR(255),
    `caller_userData` INT,
    `orderid` VARCHAR(255),
    `recordurl` VARCHAR(255),
    KEY idx_org_id (`org_id`)
);
CREATE TABLE IF NOT EXISTS yunying.callservice_dial_back (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `from_mobile` VARCHAR(255),
    `to_mobile` VARCHAR(255),
    `start` DATETIME,
    `call_start` DATETIME,
    `call_end` DATETIME,
    `duration` INT,
    `unique_id` VARCHAR(255),
    `customer_area_code` VARCHAR(255),
    `call_type` INT,
    `bridge_cno` VARCHAR(255),
    `cs_role_id` INT,
    `cdr_status` INT,
    `cdr_mark` INT
);
CREATE TABLE IF NOT EXISTS yunying.callservice_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `call_subscriber` BIGINT
);
CREATE TABLE IF NOT EXISTS yunying.tx_auth_permission (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `p_master` INT,
    `p_value` BIGINT,
    `p_access` VARCHAR(255),
    `p_access_value` BIGINT,
    `p_operation` INT
);
CREATE TABLE IF NOT EXISTS yunying.tx_message (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `sender_role` INT,
    `receiver_role` INT,
    `consult_type` INT,
    `content` TEXT
);
CREATE TABLE IF NOT EXISTS yunying.callservice_org_call_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `extention` VARCHAR(255),
    `customer_number` VARCHAR(255),
    `connected_number` VARCHAR(255),
    `status` INT DEFAULT 0,
    `process_status` INT DEFAULT 0,
    `start_time` DATETIME,
    `hang_up_time` DATETIME,
    `during_time` INT,
    `storage_id` BIGINT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_extention (`extention`)
);
CREATE TABLE IF NOT EXISTS yunying.org_student_advisory (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `user_id` BIGINT DEFAULT 0,
    `user_number` BIGINT,
    `student_id` BIGINT DEFAULT 0,
    `student_name` VARCHAR(255),
    `mobile` VARCHAR(255),
    `course_id` BIGINT,
    `course_number` BIGINT,
    `class_course_number` BIGINT,
    `type` INT,
    `source` INT,
    `status` INT DEFAULT 0,
    `agent_id` BIGINT,
    `call_id` BIGINT,
    `city_name` VARCHAR(255),
    `words` TEXT,
    `is_login` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`),
    KEY idx_user_id (`user_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_consult_call_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `consult_user_id` BIGINT DEFAULT 0,
    `student_id` BIGINT DEFAULT 0,
    `source` INT,
    `call_id` BIGINT,
    `is_call_by_org` INT,
    `call_status` INT,
    `during_time` INT,
    `storage_id` BIGINT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`),
    KEY idx_consult_user_id (`consult_user_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_400_phone (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` INT,
    `phone_400` VARCHAR(255),
    `trans_phone` VARCHAR(255),
    `isdel` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_sms (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `business_id` INT,
    `business_type` INT,
    `config_diges_type` INT,
    `mobile` VARCHAR(255),
    `content` TEXT,
    `status` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_org_id (`org_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_sms_count (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `total_count` INT DEFAULT 0,
    `left_count` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_application_auth_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `function_id` BIGINT,
    `application_type` INT,
    `module_code` VARCHAR(255),
    `module_name` VARCHAR(255),
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_permission (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `code` BIGINT,
    `p_code` BIGINT,
    `name` VARCHAR(255),
    `p_type` INT,
    `device_type` INT,
    `url` TEXT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_account_permission (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `u_id` INT,
    `u_type` INT,
    `p_id` INT,
    `p_code` BIGINT,
    `p_type` INT,
    `device_type` INT,
    `name` VARCHAR(255),
    `url` TEXT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_role_permission (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `role_type` INT,
    `vip_level` INT,
    `p_id` INT,
    `p_code` BIGINT,
    `p_type` INT,
    `device_type` INT,
    `name` VARCHAR(255),
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_account_msg_setting (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `cascade_id` INT,
    `msg_switch` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_message_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `msg_type` INT,
    `consult_type` INT,
    `content` TEXT,
    `url` TEXT,
    `height` INT,
    `width` INT,
    `length` INT,
    `sender_id` BIGINT,
    `sender_number` BIGINT,
    `sender_role` INT,
    `receiver_id` BIGINT,
    `receiver_role` INT,
    `call_id` BIGINT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_org_id (`org_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_msg_pulled_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `user_id` BIGINT DEFAULT 0,
    `cascade_id` INT,
    `device_id` VARCHAR(255),
    `msg_id` BIGINT,
    `update_time` DATETIME,
    KEY idx_user_id (`user_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_consult_custom_source (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `label` VARCHAR(255),
    `description` VARCHAR(255),
    `sort` INT DEFAULT 0,
    `is_paused` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_custom_field (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `name` VARCHAR(255),
    `label` VARCHAR(255),
    `type` INT,
    `section_id` INT,
    `sorted` INT DEFAULT 0,
    `is_required` INT DEFAULT 0,
    `is_paused` INT DEFAULT 0,
    `is_used` INT DEFAULT 0,
    `system_field_num` INT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_custom_field_value (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `field_id` BIGINT,
    `field_type` INT,
    `student_id` BIGINT DEFAULT 0,
    `consult_user_id` BIGINT DEFAULT 0,
    `value` TEXT,
    `search_value` TEXT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`),
    KEY idx_consult_user_id (`consult_user_id`),
    KEY idx_field_id (`field_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_custom_option (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `parent_id` BIGINT,
    `label` VARCHAR(255),
    `sort` INT DEFAULT 0,
    `is_default` INT DEFAULT 0,
    `is_paused` INT DEFAULT 0,
    `is_used` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_parent_id (`parent_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_consult_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `user_id` BIGINT DEFAULT 0,
    `user_number` BIGINT,
    `student_id` BIGINT DEFAULT 0,
    `name` VARCHAR(255),
    `nick_name` VARCHAR(255),
    `pinyin` VARCHAR(255),
    `mobile` VARCHAR(255),
    `weixin` VARCHAR(255),
    `weixin_open_id` VARCHAR(255),
    `weixin_app_id` VARCHAR(255),
    `weixin_nick_name` VARCHAR(255),
    `portrait` VARCHAR(255),
    `school` VARCHAR(255),
    `degree_class` VARCHAR(255),
    `sex` INT,
    `birthday` DATETIME,
    `relatives` INT,
    `parent_name` VARCHAR(255),
    `parent_mobile` VARCHAR(255),
    `father_occupation` VARCHAR(255),
    `mather_occupation` VARCHAR(255),
    `qq` VARCHAR(255),
    `mail` VARCHAR(255),
    `address` VARCHAR(255),
    `address_detail` TEXT,
    `area_id` BIGINT,
    `longitude` VARCHAR(255),
    `latitude` VARCHAR(255),
    `consult_source` INT,
    `consult_status` INT DEFAULT 0,
    `intension_level` INT DEFAULT 0,
    `is_consulter` INT DEFAULT 0,
    `is_invalid` INT DEFAULT 0,
    `reason_for_invalid` VARCHAR(255),
    `cascade_id` BIGINT,
    `campus_org_id` INT,
    `kefu_id` BIGINT DEFAULT 0,
    `manually` INT,
    `custom_search_value` TEXT,
    `next_remind_time` DATETIME,
    `last_remind_time` DATETIME,
    `finally_hold_time` DATETIME,
    `last_pull_time` DATETIME,
    `last_push_time` DATETIME,
    `last_invalid_time` DATETIME,
    `last_browse_time` DATETIME,
    `last_follow_time` DATETIME,
    `del_status` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`),
    KEY idx_user_id (`user_id`)
);
-- a consult user saved without owner or campus (ConsulterAPIService: live-lesson viewers, calls, sign-ups) has 0 for
-- both, which 022 ConsultUserServiceImpl unboxes
ALTER TABLE yunying.tx_consult_user ALTER COLUMN cascade_id SET DEFAULT 0, ALTER COLUMN campus_org_id SET DEFAULT 0;
CREATE TABLE IF NOT EXISTS yunying.tx_consulter_operation_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `consult_user_id` BIGINT DEFAULT 0,
    `from_cascade_id` BIGINT,
    `to_cascade_id` BIGINT,
    `operation` INT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_consult_user_id (`consult_user_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_custom_record_key (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `template_id` BIGINT,
    `name` VARCHAR(255),
    `type` INT,
    `sort` INT DEFAULT 0,
    `disable` INT DEFAULT 0,
    `isdel` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_custom_record_template (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `name` VARCHAR(255),
    `biz_type` INT,
    `sort` INT DEFAULT 0,
    `disable` INT DEFAULT 0,
    `isdel` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_custom_record_value (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `comment_id` BIGINT,
    `key_id` BIGINT,
    `value` TEXT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_student_comment (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `user_id` BIGINT DEFAULT 0,
    `consult_user_id` BIGINT DEFAULT 0,
    `type` INT,
    `follow_type` INT DEFAULT 0,
    `comment_type` INT,
    `content` TEXT,
    `seconds` INT DEFAULT 0,
    `sound_id` BIGINT DEFAULT 0,
    `storage_ids` TEXT,
    `growth_comments` INT DEFAULT 0,
    `notify_parents` INT DEFAULT 0,
    `is_system` INT DEFAULT 0,
    `origin` INT,
    `down_status` INT DEFAULT 0,
    `is_mobile` INT DEFAULT 0,
    `call_status` INT,
    `template_id` BIGINT,
    `creator_cascade_id` BIGINT DEFAULT -1,
    `creator_teacher_id` BIGINT DEFAULT 0,
    `isdel` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`),
    KEY idx_consult_user_id (`consult_user_id`),
    KEY idx_user_id (`user_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_student_tag (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `user_id` BIGINT DEFAULT 0,
    `consult_user_id` BIGINT DEFAULT 0,
    `content` TEXT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`),
    KEY idx_consult_user_id (`consult_user_id`),
    KEY idx_user_id (`user_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_field_show_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `show_type` INT,
    `field_id` INT,
    `custom_id` BIGINT,
    `show_name` VARCHAR(255),
    `show_status` INT DEFAULT 0,
    `lock_type` INT DEFAULT 0,
    `sort` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`),
    KEY idx_field_id (`field_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_org_show_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `show_type` INT,
    `content` TEXT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_consult_source_statistic_month (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `consult_user_id` BIGINT DEFAULT 0,
    `source_type` INT,
    `number` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`),
    KEY idx_consult_user_id (`consult_user_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_consult_user_stat_month (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `consult_user_id` BIGINT DEFAULT 0,
    `user_id` BIGINT DEFAULT 0,
    `status` INT DEFAULT 0,
    `source_type` INT,
    `number` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`),
    KEY idx_consult_user_id (`consult_user_id`),
    KEY idx_user_id (`user_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_monitor_course_day (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `course_id` BIGINT,
    `pv` INT DEFAULT 0,
    `uv` INT DEFAULT 0,
    `mdate` DATETIME,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_org_id (`org_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_monitor_org_day (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `pv` INT DEFAULT 0,
    `uv` INT DEFAULT 0,
    `mdate` DATETIME,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_org_id (`org_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_monitor_today_min (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `staff_id` BIGINT,
    `user_id` BIGINT DEFAULT 0,
    `user_type` INT,
    `op_from` INT,
    `utm_keyword` VARCHAR(255),
    `course_id` BIGINT,
    `pv` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_org_id (`org_id`),
    KEY idx_user_id (`user_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_monitor_type_day (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `op_from` INT,
    `pv` INT DEFAULT 0,
    `uv` INT DEFAULT 0,
    `mdate` DATETIME,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_org_id (`org_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_msg_sync_timestamp (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `sync_type` INT,
    `sync_id` BIGINT,
    `sync_time` DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_user_source_statistic_day (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `consult_user_id` BIGINT DEFAULT 0,
    `source_type` INT,
    `number` INT DEFAULT 0,
    `visit_date` DATETIME,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`),
    KEY idx_consult_user_id (`consult_user_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_backlog_list (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `cascade_id` INT,
    `consult_user_id` BIGINT DEFAULT 0,
    `student_id` BIGINT DEFAULT 0,
    `type` INT,
    `content` TEXT,
    `remind_time` DATETIME,
    `end_time` DATETIME,
    `finish` INT DEFAULT 0,
    `is_sys` INT DEFAULT 0,
    `del_status` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`),
    KEY idx_consult_user_id (`consult_user_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_backlog_operation_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `cascade_id` BIGINT,
    `backlog_id` BIGINT,
    `operation` INT,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_org_id (`org_id`),
    KEY idx_backlog_id (`backlog_id`)
);
CREATE TABLE IF NOT EXISTS yunying.tx_backlog_participant (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    `org_id` BIGINT,
    `cascade_id` BIGINT,
    `backlog_id` BIGINT,
    `finish` INT DEFAULT 0,
    `del_status` INT DEFAULT 0,
    `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
    `update_time` DATETIME,
    KEY idx_org_id (`org_id`),
    KEY idx_backlog_id (`backlog_id`)
);

-- Part 004_tianxiao: dal.signup / card / fee / finance / statistic / points / course
CREATE TABLE IF NOT EXISTS yunying.org_signup_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    org_number BIGINT DEFAULT 0,
    user_id BIGINT DEFAULT 0,
    student_id BIGINT DEFAULT 0,
    signup_purchase_id BIGINT DEFAULT 0,
    pay_purchase_id BIGINT DEFAULT 0,
    trade_no BIGINT DEFAULT 0,
    student_name VARCHAR(255),
    mobile VARCHAR(255),
    total_prices BIGINT DEFAULT 0,
    student_pay_price BIGINT DEFAULT 0,
    transfer_class_money BIGINT DEFAULT 0,
    transfer_refund_money BIGINT DEFAULT 0,
    pay_type INT DEFAULT 0,
    pay_time DATETIME,
    purchase_status INT DEFAULT 0,
    split_result INT DEFAULT 0,
    status INT DEFAULT 0,
    is_del INT DEFAULT 0,
    cascade_id INT DEFAULT 0,
    order_type INT DEFAULT 0,
    signup_type INT DEFAULT 0,
    source_type INT DEFAULT 0,
    sms_send INT DEFAULT 0,
    finance_sync INT DEFAULT 0,
    sync_fee INT DEFAULT 0,
    operator VARCHAR(255),
    remark VARCHAR(255),
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_signup_course (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    user_id BIGINT DEFAULT 0,
    signup_purchase_id BIGINT DEFAULT 0,
    org_course_id BIGINT DEFAULT 0,
    class_id BIGINT DEFAULT 0,
    org_course_number BIGINT DEFAULT 0,
    origin_price INT DEFAULT 0,
    course_discount INT DEFAULT 0,
    real_discount INT DEFAULT 0,
    preferential INT DEFAULT 0,
    count INT DEFAULT 0,
    lesson_count INT DEFAULT 0,
    charge_unit INT DEFAULT 0,
    kexiao_time DATETIME,
    kexiao_cascade_id INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME,
    pay_price BIGINT DEFAULT 0,
    student_pay_price BIGINT DEFAULT 0,
    transfer_purchase_money BIGINT DEFAULT 0,
    status INT DEFAULT 0,
    is_del INT DEFAULT 0,
    sync_lesson_count INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS yunying.tx_signup_course_lesson (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    signup_course_id BIGINT DEFAULT 0,
    user_id BIGINT DEFAULT 0,
    class_id BIGINT DEFAULT 0,
    course_id BIGINT DEFAULT 0,
    lesson_id BIGINT DEFAULT 0,
    lesson_type INT DEFAULT 0,
    charge_unit INT DEFAULT 0,
    kexiao_status INT DEFAULT 0,
    lesson_duration INT DEFAULT 0,
    amount BIGINT DEFAULT 0,
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_signup_fee (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    user_id BIGINT DEFAULT 0,
    signup_purchase_id BIGINT DEFAULT 0,
    fee_item_id BIGINT DEFAULT 0,
    fee_item_name VARCHAR(255),
    origin_price INT DEFAULT 0,
    fee_item_discount INT DEFAULT 0,
    preferential INT DEFAULT 0,
    count INT DEFAULT 0,
    create_time DATETIME,
    pay_price BIGINT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS yunying.org_signup_refund (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    user_id BIGINT DEFAULT 0,
    signup_purchase_id BIGINT DEFAULT 0,
    course_id BIGINT DEFAULT 0,
    class_id BIGINT DEFAULT 0,
    cascade_id INT DEFAULT 0,
    refund_type INT DEFAULT 0,
    refund_price BIGINT DEFAULT 0,
    refund_fee BIGINT DEFAULT 0,
    refund_lesson_count BIGINT DEFAULT 0,
    charge_unit INT DEFAULT 0,
    remark VARCHAR(255),
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_purchase_recharge (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    signup_purchase_id BIGINT DEFAULT 0,
    status INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_purchase_timescard (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    user_id BIGINT DEFAULT 0,
    student_id BIGINT DEFAULT 0,
    signup_purchase_id BIGINT DEFAULT 0,
    card_number VARCHAR(255),
    lesson_count INT DEFAULT 0,
    sign_in_count INT DEFAULT 0,
    pay_price BIGINT DEFAULT 0,
    start_time DATETIME,
    end_time DATETIME,
    delay_count INT DEFAULT 0,
    defer_days INT DEFAULT 0,
    status INT DEFAULT 0,
    remark VARCHAR(255),
    is_del INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_purchase_timescard_refund (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    cascade_id INT DEFAULT 0,
    student_id BIGINT DEFAULT 0,
    user_id BIGINT DEFAULT 0,
    signup_purchase_id BIGINT DEFAULT 0,
    refund_money BIGINT DEFAULT 0,
    refund_fee BIGINT DEFAULT 0,
    refund_type INT DEFAULT 0,
    remark VARCHAR(255),
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_timescard_rule (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    max_defer_times INT DEFAULT 0,
    max_total_defer_days INT DEFAULT 0,
    min_defer_days_eachtime INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_signup_refund_storage (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    refund_id BIGINT DEFAULT 0,
    storage_id BIGINT DEFAULT 0,
    product_id BIGINT DEFAULT 0,
    product_type BIGINT DEFAULT 0,
    remark VARCHAR(255),
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_signup_online_pay (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    purchase_id BIGINT DEFAULT 0,
    to_mobile VARCHAR(255),
    sms_key VARCHAR(255),
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_signup_storage (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    signup_purchase_id BIGINT DEFAULT 0,
    storage_id BIGINT DEFAULT 0,
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_card_sign (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    student_id BIGINT DEFAULT 0,
    user_id BIGINT DEFAULT 0,
    card_id BIGINT DEFAULT 0,
    status INT DEFAULT 0,
    remark VARCHAR(255),
    class_id BIGINT DEFAULT 0,
    lesson_id BIGINT DEFAULT 0,
    student_lesson_id BIGINT DEFAULT 0,
    isdel INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_fee_income_day (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    course_group_id INT DEFAULT 0,
    course_group_name VARCHAR(255),
    signup_income BIGINT DEFAULT 0,
    signup_fee BIGINT DEFAULT 0,
    signup_amount BIGINT DEFAULT 0,
    signup_preferential BIGINT DEFAULT 0,
    signup_refund BIGINT DEFAULT 0,
    pay_day VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS yunying.tx_fee_student_day (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    user_id BIGINT DEFAULT 0,
    create_day VARCHAR(255),
    student_counts INT DEFAULT 0,
    student_times INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS yunying.org_bank_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR(255),
    name VARCHAR(255),
    icon_url VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS yunying.org_bank_card (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS yunying.tx_student_finance_record (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    student_id BIGINT DEFAULT 0,
    signup_purchase_id BIGINT DEFAULT 0,
    pre_balance BIGINT DEFAULT 0,
    curr_balance BIGINT DEFAULT 0,
    pre_freeze_money BIGINT DEFAULT 0,
    curr_freeze_money BIGINT DEFAULT 0,
    op_type INT DEFAULT 0,
    op_money BIGINT DEFAULT 0,
    op_to INT DEFAULT 0,
    op_info VARCHAR(255),
    remark VARCHAR(255),
    cascade_id INT DEFAULT 0,
    is_show INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_student_finance_account (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    student_id BIGINT DEFAULT 0,
    balance BIGINT DEFAULT 0,
    freeze_money BIGINT DEFAULT 0,
    account_type INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_transfer_class_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    transfer_number BIGINT DEFAULT 0,
    student_id BIGINT DEFAULT 0,
    user_id BIGINT DEFAULT 0,
    transfer_out_class_id BIGINT DEFAULT 0,
    transfer_in_purchase_id BIGINT DEFAULT 0,
    need_quit_class INT DEFAULT 0,
    charge_unit INT DEFAULT 0,
    lesson_count INT DEFAULT 0,
    lesson_money BIGINT DEFAULT 0,
    out_left_count INT DEFAULT 0,
    out_left_money BIGINT DEFAULT 0,
    in_left_count INT DEFAULT 0,
    in_left_money BIGINT DEFAULT 0,
    status INT DEFAULT 0,
    cascade_id INT DEFAULT 0,
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_transfer_class_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    transfer_number BIGINT DEFAULT 0,
    transfer_out_class_id BIGINT DEFAULT 0,
    transfer_out_user_id BIGINT DEFAULT 0,
    out_purchase_id BIGINT DEFAULT 0,
    in_purchase_id BIGINT DEFAULT 0,
    lesson_id BIGINT DEFAULT 0,
    charge_unit INT DEFAULT 0,
    free_lesson_count INT DEFAULT 0,
    real_lesson_count INT DEFAULT 0,
    lesson_money INT DEFAULT 0,
    refund_type INT DEFAULT 0,
    refund_money INT DEFAULT 0,
    status INT DEFAULT 0,
    sync_fee INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_finance_info (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    pay_type INT DEFAULT 0,
    purchase_id VARCHAR(255),
    course_id BIGINT DEFAULT 0,
    op_info VARCHAR(255),
    op_money DECIMAL(12,2) DEFAULT 0,
    op_type INT DEFAULT 0,
    op_to INT DEFAULT 0,
    curr_balance DECIMAL(12,2) DEFAULT 0,
    curr_freeze_money DECIMAL(12,2) DEFAULT 0,
    expected_earning DECIMAL(12,2) DEFAULT 0,
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.cw_drawcash_purchase (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    amount DECIMAL(12,2) DEFAULT 0,
    status INT DEFAULT 0,
    bank_name VARCHAR(255),
    card_num VARCHAR(255),
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_finance_record_day (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    mdate DATE,
    op_price DECIMAL(12,2) DEFAULT 0,
    op_count INT DEFAULT 0,
    op_type INT DEFAULT 0,
    op_to INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS yunying.tx_signup_record_day (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    mdate DATE,
    op_price DECIMAL(12,2) DEFAULT 0,
    poundage DECIMAL(12,2) DEFAULT 0,
    op_count INT DEFAULT 0,
    op_type INT DEFAULT 0,
    op_to INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS yunying.points_student_account (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    client_id BIGINT DEFAULT 0,
    door_god_user_id BIGINT DEFAULT 0,
    door_god_student_id BIGINT DEFAULT 0,
    points INT DEFAULT 0,
    remark VARCHAR(255),
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.points_student_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    client_id BIGINT DEFAULT 0,
    points_op_type_id BIGINT DEFAULT 0,
    serial_num VARCHAR(255),
    points_type INT DEFAULT 0,
    points BIGINT DEFAULT 0,
    money BIGINT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME,
    door_god_user_id BIGINT DEFAULT 0,
    door_god_student_id BIGINT DEFAULT 0,
    operator_id BIGINT DEFAULT 0,
    operator_name VARCHAR(255),
    remark VARCHAR(255),
    exchange_rule_id BIGINT DEFAULT 0,
    urls VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS yunying.org_course_group (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT DEFAULT 0,
    name VARCHAR(255),
    subject VARCHAR(255),
    link_id BIGINT DEFAULT 0,
    display_order INT DEFAULT 0,
    is_deleted INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_course_group_relate (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    course_group_id INT DEFAULT 0,
    course_id BIGINT DEFAULT 0,
    course_type INT DEFAULT 0,
    display_order INT DEFAULT 0,
    is_deleted INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.tx_course_group_kexiao (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT DEFAULT 0,
    course_type_name VARCHAR(255),
    kexiao BIGINT DEFAULT 0,
    start_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_course_photo (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_course_id BIGINT DEFAULT 0,
    storage_id BIGINT DEFAULT 0,
    url VARCHAR(255),
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_recommend_course (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT DEFAULT 0,
    course_id INT DEFAULT 0,
    course_type INT DEFAULT 0,
    display_order INT DEFAULT 0,
    is_deleted INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS cdb.teacher_class_course (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    organization_number INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS cdb.teacher_course (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    teacher_id BIGINT DEFAULT 0,
    course_id BIGINT DEFAULT 0
);

-- Parts 006 to 018: the assignment (homework, exam, question bank, grade) sub-system and the DoorGod
-- users it keeps. door_god_client.app_id is not read by the assignment parts; the points
-- parts (047) read it through the new DoorGod layout.

CREATE TABLE IF NOT EXISTS common_component.door_god_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    client_id BIGINT,
    user_id BIGINT,
    user_name VARCHAR(255),
    user_mobile VARCHAR(255),
    cover VARCHAR(255),
    user_role INT,
    status INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_client_user (client_id, user_id)
);
CREATE TABLE IF NOT EXISTS common_component.door_god_client (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    app_id BIGINT,
    org_id BIGINT,
    union_id BIGINT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS common_component.assignment_subject (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    client_id BIGINT,
    name VARCHAR(255),
    is_del INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_client_id (client_id)
);
CREATE TABLE IF NOT EXISTS common_component.assignment_subject_type (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    client_id BIGINT,
    subject_id BIGINT,
    name VARCHAR(255),
    creator_id BIGINT,
    operator_id BIGINT,
    is_del INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_subject_id (subject_id)
);
CREATE TABLE IF NOT EXISTS common_component.assignment_question (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    client_id BIGINT,
    name TEXT,
    subject_id BIGINT,
    subject_type_id BIGINT,
    question_type INT,
    phase INT,
    options TEXT,
    answer TEXT,
    score DECIMAL(12,2),
    status INT DEFAULT 0,
    creator_id BIGINT,
    operator_id BIGINT,
    is_del INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_client_id (client_id)
);
CREATE TABLE IF NOT EXISTS common_component.assignment_homework (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    client_id BIGINT,
    name VARCHAR(255),
    type INT,
    status INT,
    corrected INT,
    count INT,
    publish_time DATETIME,
    latest_time DATETIME,
    assignment_time DATETIME,
    duration INT,
    exam_score DECIMAL(12,2),
    score DECIMAL(12,2) DEFAULT 0,
    creator_id BIGINT,
    operator_id BIGINT,
    is_del INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_client_id (client_id)
);
CREATE TABLE IF NOT EXISTS common_component.assignment_homework_question (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    homework_id BIGINT,
    question_id BIGINT,
    score DECIMAL(12,2),
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_homework_id (homework_id),
    KEY idx_question_id (question_id)
);
CREATE TABLE IF NOT EXISTS common_component.assignment_homework_classinfo (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    homework_id BIGINT,
    classinfo_id BIGINT,
    classinfo_name VARCHAR(255),
    classinfo_number INT,
    is_del INT DEFAULT 0,
    KEY idx_homework_id (homework_id)
);
CREATE TABLE IF NOT EXISTS common_component.assignment_homework_student (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    homework_id BIGINT,
    classinfo_id BIGINT,
    user_id BIGINT,
    status INT,
    score DECIMAL(12,2),
    start_time DATETIME,
    submit_time DATETIME,
    correct_time DATETIME,
    correct_id BIGINT,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_homework_id (homework_id),
    KEY idx_user_id (user_id)
);
CREATE TABLE IF NOT EXISTS common_component.assignment_homework_student_answer (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    homework_id BIGINT,
    user_id BIGINT,
    homework_student_id BIGINT,
    question_id BIGINT,
    answer TEXT,
    answer_image TEXT,
    answer_voice TEXT,
    comment TEXT,
    comment_image TEXT,
    comment_voice TEXT,
    score DECIMAL(12,2),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    correct_time DATETIME,
    correct_id BIGINT,
    correct_name VARCHAR(255),
    correct_status INT,
    KEY idx_homework_student_id (homework_student_id)
);
CREATE TABLE IF NOT EXISTS common_component.assignment_notice_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    homework_id BIGINT,
    reciever_id BIGINT,
    client_type INT,
    status INT,
    count INT,
    send_time DATETIME,
    is_del INT DEFAULT 0,
    KEY idx_homework_id (homework_id)
);
CREATE TABLE IF NOT EXISTS common_component.assignment_grade (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    client_id BIGINT,
    name VARCHAR(255),
    start_time DATETIME,
    end_time DATETIME,
    need_notice INT,
    type INT,
    status INT,
    score DECIMAL(12,2),
    operator_id BIGINT,
    is_del INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_client_id (client_id)
);
CREATE TABLE IF NOT EXISTS common_component.assignment_grade_student (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    grade_id BIGINT,
    user_id BIGINT,
    score VARCHAR(255),
    comment TEXT,
    `rank` BIGINT,
    status INT,
    search_time DATETIME,
    operator_id BIGINT,
    is_del INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_grade_id (grade_id)
);

-- Parts 045, 046, 047: the points sub-system. Its records and accounts are 004's
-- yunying.points_student_record/points_student_account; its DoorGod users and clients are
-- common_component.door_god_user/door_god_client (assignment block).
CREATE TABLE IF NOT EXISTS yunying.points_exchange_rule (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    client_id BIGINT,
    points_type INT,
    rule TEXT,
    del_status INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_client_type (client_id, points_type)
);
CREATE TABLE IF NOT EXISTS yunying.points_op_type (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    client_id BIGINT,
    name VARCHAR(255),
    del_status INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_client_id (client_id)
);
-- op type 1 "系统" (every client's, client_id 0): the type of the records that queue messages make
INSERT IGNORE INTO yunying.points_op_type (id, client_id, name, del_status) VALUES (1, 0, '系统', 0);
CREATE TABLE IF NOT EXISTS common_component.door_god_application (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    app_id VARCHAR(255),
    domain VARCHAR(255),
    KEY idx_app_id (app_id)
);

-- Part 062_organization and the dal.org POs that later parts use
CREATE TABLE IF NOT EXISTS cdb.org_course (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_number BIGINT,
    number BIGINT,
    name VARCHAR(255),
    price DECIMAL(12,2),
    freq INT,
    max_student INT,
    cover BIGINT,
    introduction TEXT,
    course_type INT,
    charge_type INT,
    charge_unit INT,
    is_course INT,
    is_class INT,
    parent_id BIGINT,
    cascade_id INT,
    color VARCHAR(255),
    isdel INT DEFAULT 0,
    status INT DEFAULT 0,
    verify_status INT,
    is_finish INT DEFAULT 0,
    finish_status INT DEFAULT 0,
    full_status INT DEFAULT 0,
    arrange_lesson INT,
    begin_time DATETIME,
    end_time DATETIME,
    address VARCHAR(255),
    offline_poi VARCHAR(255),
    lesson_way INT,
    lesson_summary TEXT,
    subject_id INT,
    branch_id BIGINT,
    clsfy_id BIGINT,
    room_id BIGINT,
    layout_id BIGINT,
    kexiao_cascade_id INT,
    kexiao_time DATETIME,
    snapshot_name VARCHAR(255),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_number (org_number),
    KEY idx_number (number),
    KEY idx_parent_id (parent_id),
    KEY idx_cascade_id (cascade_id)
);
CREATE TABLE IF NOT EXISTS cdb.org_course_teacher (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    org_course_id BIGINT,
    user_id BIGINT,
    status INT DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_course_id (org_course_id),
    KEY idx_user_id (user_id)
);
-- the org-teacher link written by OrgTeacherDao.saveCdbOrgTeacher
CREATE TABLE IF NOT EXISTS cdb.org_teacher (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    user_id BIGINT,
    user_number BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_org_user (org_id, user_id)
);
CREATE TABLE IF NOT EXISTS yunying.org_teachers (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    org_number INT,
    user_id BIGINT,
    mobile VARCHAR(255),
    weixin VARCHAR(255),
    type INT,
    status INT,
    use_status INT DEFAULT 0,
    org_manager_id BIGINT,
    invite_time DATETIME,
    sign_time DATETIME,
    fire_time DATETIME,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id),
    KEY idx_user_id (user_id)
);
CREATE TABLE IF NOT EXISTS yunying.tx_account (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    org_number INT,
    mobile VARCHAR(255),
    account_type INT,
    vip_level INT,
    status INT,
    isdel INT DEFAULT 0,
    start_time DATETIME,
    end_time DATETIME,
    student_count INT,
    campus_count INT,
    cascade_account_count INT,
    module_auth VARCHAR(255),
    sms_gate INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id)
);
CREATE TABLE IF NOT EXISTS yunying.org_sub_account (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    pid INT DEFAULT 0,
    account_type INT,
    account_version INT DEFAULT 0,
    online_type INT,
    org_wechat_type INT,
    title VARCHAR(255),
    cover_url VARCHAR(255),
    comment VARCHAR(255),
    status INT DEFAULT 0,
    isdel INT DEFAULT 0,
    fire_time DATETIME,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id),
    KEY idx_pid (pid)
);
-- tx_cascade_credential is created above (004 block) with id, mobile, name, create_time, update_time
ALTER TABLE yunying.tx_cascade_credential ADD COLUMN IF NOT EXISTS password VARCHAR(255);
ALTER TABLE yunying.tx_cascade_credential ADD COLUMN IF NOT EXISTS avatar VARCHAR(255);
CREATE TABLE IF NOT EXISTS yunying.tx_sale_clue_rule (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    clue_allot INT,
    return_clue INT,
    clue_trans_valid INT,
    max_clue_count INT,
    max_clue_delay INT,
    attend_class_msg INT,
    signup_msg INT,
    signin_msg INT,
    evaluate_msg INT,
    consult_source_sort TEXT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_id (org_id)
);
CREATE TABLE IF NOT EXISTS yunying.org_txt_msg (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    type INT,
    value TEXT,
    auditstatus INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_type (org_id, type)
);
CREATE TABLE IF NOT EXISTS yunying.course_purchase (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    purchase_id BIGINT,
    parent_purchase_id BIGINT,
    org_id BIGINT,
    user_id BIGINT,
    course_id BIGINT,
    course_number BIGINT,
    course_type INT,
    pay_money DECIMAL(12,2),
    poundage DECIMAL(12,2),
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_purchase_id (purchase_id),
    KEY idx_parent_purchase_id (parent_purchase_id),
    KEY idx_org_user (org_id, user_id)
);
CREATE TABLE IF NOT EXISTS yunying.area (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    pid BIGINT,
    name VARCHAR(255),
    bname VARCHAR(255),
    level INT,
    KEY idx_pid (pid),
    KEY idx_bname (bname)
);
CREATE TABLE IF NOT EXISTS yunying.org_crontab_task_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    task_name VARCHAR(255),
    execute_time DATETIME,
    value BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_task_name (task_name)
);
CREATE TABLE IF NOT EXISTS yunying.org_signup_purchase (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    purchase_id BIGINT,
    org_id BIGINT,
    org_number BIGINT,
    total_prices DECIMAL(12,2),
    pay_type VARCHAR(255),
    status INT,
    pay_time DATETIME,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_purchase_id (purchase_id)
);
CREATE TABLE IF NOT EXISTS yunying.wx_student_ext (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id BIGINT,
    student_id BIGINT,
    user_id BIGINT,
    ips TEXT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_student (org_id, student_id)
);
CREATE TABLE IF NOT EXISTS yunying.org_config (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    config_key VARCHAR(255),
    config_status INT,
    from_where VARCHAR(255),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_key (org_id, config_key)
);
CREATE TABLE IF NOT EXISTS yunying.org_homepage_template (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    head_img VARCHAR(255),
    deploy TEXT,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS yunying.org_template_course (
    id INT AUTO_INCREMENT PRIMARY KEY,
    org_id INT,
    type INT,
    group_id INT,
    course_type INT,
    course_id INT,
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    KEY idx_org_type (org_id, type)
);

-- Part 053_common (and the shared cdb teacher profile / storage tables)
CREATE TABLE IF NOT EXISTS cdb.teacher (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  user_id BIGINT,
  org_id BIGINT,
  branch_id BIGINT,
  real_name VARCHAR(255),
  nick_name VARCHAR(255),
  mobile VARCHAR(255),
  sex INT,
  avatar BIGINT,
  birthday DATETIME,
  school_age INT,
  introduce TEXT,
  short_introduce VARCHAR(255),
  other_info TEXT,
  created_at DATETIME,
  updated_at DATETIME,
  KEY idx_user_id (user_id)
);
CREATE TABLE IF NOT EXISTS cdb.storage (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  fid VARCHAR(255),
  sn VARCHAR(255),
  mimetype VARCHAR(255),
  attach_url VARCHAR(255),
  create_time DATETIME
);

-- Parts 063_push, 056_tianxiao, 054_service, 031_tasks (and the shared cdb user table)
CREATE TABLE IF NOT EXISTS cdb.user (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  number BIGINT,
  mobile VARCHAR(255),
  name VARCHAR(255),
  KEY idx_number (number),
  KEY idx_mobile (mobile)
);
-- 054/022: custom clue source ids share the id space of the system sources (MessageSource values 0-10, looked up
-- first), so custom ids start above them.
ALTER TABLE yunying.tx_consult_custom_source AUTO_INCREMENT = 1000;

-- 069_student
CREATE TABLE IF NOT EXISTS cdb.student (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  user_id BIGINT,
  real_name VARCHAR(255),
  nick_name VARCHAR(255),
  avatar INT,
  KEY idx_user_id (user_id)
);
-- The tag processor (069 OrgStudentTagProcessor) indexes each tx_student_tag row with its TAG_ID column, which no PO
-- writes: the program's rows carry 0.
ALTER TABLE yunying.tx_student_tag ADD COLUMN IF NOT EXISTS tag_id BIGINT DEFAULT 0;
-- Follow-up comments that 069 writes (addStudentComment) set no origin, and reading one back unboxes it: 0 as
-- TXStudentCommentAPIServiceImpl writes by default.
ALTER TABLE yunying.tx_student_comment ALTER COLUMN origin SET DEFAULT 0;
-- Nor a template (addStudentComment, TXStudentCommentAPIServiceImpl): 069 listCommentsByStudentId and
-- getCommentByCommentId compare getTemplateId() > 0, so no template is 0.
ALTER TABLE yunying.tx_student_comment ALTER COLUMN template_id SET DEFAULT 0;
-- Nor a staff account (a teacher's template comment, the system's entries): 069 reads creator cascade -1 (Flag.NULL) as
-- none and shows the teacher or the system; 0 is the org itself.
ALTER TABLE yunying.tx_student_comment ALTER COLUMN creator_cascade_id SET DEFAULT -1;

-- 070_teacher: edited teacher profiles of the main site (dal.user.po.TeacherModified)
CREATE TABLE IF NOT EXISTS cdb.teacher_modified (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  user_id BIGINT,
  org_id BIGINT,
  real_name VARCHAR(255),
  sex INT,
  avatar BIGINT,
  birthday DATETIME,
  short_introduce VARCHAR(255),
  other_info TEXT,
  created_at DATETIME,
  updated_at DATETIME,
  KEY idx_user_id (user_id)
);

-- 060_sal: the draw's rules. A draw's daily draws per user (count_limit) and introduction, a prize's
-- probability in percent (DrawInfo.countLimit/introduction, PrizeInfo.probability). The tables come from 004's
-- block; these columns can as well be folded into its CREATE TABLEs.
ALTER TABLE yunying.tx_activity_draw ADD COLUMN IF NOT EXISTS `count_limit` INT, ADD COLUMN IF NOT EXISTS `introduction` TEXT;
ALTER TABLE yunying.tx_activity_draw_prize ADD COLUMN IF NOT EXISTS `probability` INT;
-- 060_sal: a new referral record is not yet settled (2); settling sets 1 (ReferralRecordServiceImpl, ReferralCustomer).
ALTER TABLE yunying.tx_activity_referral_record ALTER COLUMN `settlement_status` SET DEFAULT 2;
-- 060_sal: a record without a marked gift has gift id -1 (ReferralRecordServiceImpl.getGift; ReferralCustomer.giftId is a long).
ALTER TABLE yunying.tx_activity_referral_record ALTER COLUMN `gift_id` SET DEFAULT -1;

-- Part 049_callservice: yunying.callservice_info came in (004 block) with only id and call_subscriber;
-- CallServiceInfo's other @Column fields (underscore names) and CallServiceInfoDaoImpl's SQL need these columns.
-- (They may as well go into the CREATE TABLE of the 004 block; ADD COLUMN IF NOT EXISTS also mends a database made
-- before.)
ALTER TABLE yunying.callservice_info
    ADD COLUMN IF NOT EXISTS `called_party` BIGINT,
    ADD COLUMN IF NOT EXISTS `call_subscriber_num` VARCHAR(255),
    ADD COLUMN IF NOT EXISTS `called_party_num` VARCHAR(255),
    ADD COLUMN IF NOT EXISTS `unique_id` VARCHAR(255),
    ADD COLUMN IF NOT EXISTS `status` INT,
    ADD COLUMN IF NOT EXISTS `result` INT,
    ADD COLUMN IF NOT EXISTS `cdr_status` INT,
    ADD COLUMN IF NOT EXISTS `create_time` DATETIME,
    ADD COLUMN IF NOT EXISTS `update_time` DATETIME,
    ADD COLUMN IF NOT EXISTS `call_start` DATETIME,
    ADD COLUMN IF NOT EXISTS `call_end` DATETIME,
    ADD COLUMN IF NOT EXISTS `duration` INT DEFAULT 0,
    ADD COLUMN IF NOT EXISTS `month` VARCHAR(255),
    ADD COLUMN IF NOT EXISTS `storage_id` BIGINT,
    ADD COLUMN IF NOT EXISTS `call_type` INT,
    ADD COLUMN IF NOT EXISTS `callback` VARCHAR(255);

-- 074_wechat
-- the access token's refresh token and expiry of an account's authorisation (AuthorizationInfo)
ALTER TABLE yunying.org_wechat_authorization_info ADD COLUMN IF NOT EXISTS `authorizer_refresh_token` VARCHAR(255);
ALTER TABLE yunying.org_wechat_authorization_info ADD COLUMN IF NOT EXISTS `expire_time` DATETIME;
-- the cities of the main site (dal.composite City: the default menu's course search on the city site)
CREATE TABLE IF NOT EXISTS yunying.city (
    `id` BIGINT PRIMARY KEY,
    `name` VARCHAR(255),
    `domain` VARCHAR(255)
);

-- 019_biz (sign-up finance) and 029_signup (older sign-up flow): every table they use already stands above.
-- The lesson-count entry of old sign-ups (019 StudentSignupCourseServiceImpl, 004 OrgSignupCourseDaoImpl) reads
-- kexiao_cascade_id = -1 (Flag.NULL) as "never entered" and a cascade id >= 0 (0: the org's main account) as the
-- operator who entered it; a row nobody entered takes -1.
ALTER TABLE yunying.org_signup_course ALTER COLUMN kexiao_cascade_id SET DEFAULT -1;
ALTER TABLE cdb.org_course ALTER COLUMN kexiao_cascade_id SET DEFAULT -1;
-- A course 055 saves (saveOrUpdateCourse sets no parent) is no child: parent_id 0 (069 reads getParentId() > 0).
ALTER TABLE cdb.org_course ALTER COLUMN parent_id SET DEFAULT 0;
-- An answer submitted uncorrected (018 submitHomework sets no score) scores 0 until corrected (getHomeworkStudentDetail
-- unboxes it).
ALTER TABLE common_component.assignment_homework_student_answer ALTER COLUMN score SET DEFAULT 0;

-- 021_club: a VIP without a purchase has purchase_id 0 (OrgClubOperateServiceImpl.dailySyncOrgVip compares
-- it with > 0 for every VIP in force, so a NULL stops the daily count-down)
ALTER TABLE yunying.org_vip ALTER COLUMN purchase_id SET DEFAULT 0;
