CREATE TABLE IF NOT EXISTS dd_falgsetting (
	flag_setting_id INT AUTO_INCREMENT PRIMARY KEY,
	flag_setting_code VARCHAR(255),
	flag_setting_type VARCHAR(255),
	flag_setting_scope VARCHAR(255),
	flag_setting_info VARCHAR(4000),
	flag_setting_pro VARCHAR(255),
	flag_setting_pro2 VARCHAR(255),
	member_mcode VARCHAR(255),
	member_mname VARCHAR(255),
	channel_code VARCHAR(255),
	tenant_code VARCHAR(255),
	data_state INT
);
