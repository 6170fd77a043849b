#!/usr/bin/env bash
# 安装(若缺)并启动本机 RabbitMQ, 添加 Config 登录所用的用户; 可重复运行
set -euo pipefail
if ! command -v rabbitmq-server >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y rabbitmq-server
fi
if ! rabbitmqctl status >/dev/null 2>&1; then
	rabbitmq-server -detached
	for i in $(seq 60); do
		rabbitmqctl status >/dev/null 2>&1 && break
		sleep 2
	done
fi
rabbitmqctl await_startup
rabbitmqctl add_user '<username>' '<password>' >/dev/null 2>&1 || rabbitmqctl change_password '<username>' '<password>'
rabbitmqctl set_permissions -p / '<username>' '.*' '.*' '.*'
