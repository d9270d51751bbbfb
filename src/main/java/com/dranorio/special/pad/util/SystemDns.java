/*
 * Builds a DnsManager with one resolver that asks the platform's InetAddress lookup and turns each
 * address it returns into a Record of type A, with a 600-second TTL and the current time in
 * seconds.
 */
package com.dranorio.special.pad.util;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.Domain;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.Record;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Qiniu上传的域名解析：用系统解析（hosts文件与系统DNS），代替SDK默认配置里写死的公共DNS服务器。
 */
public class SystemDns {

	public static DnsManager create() {
		return new DnsManager(NetworkInfo.normal, new IResolver[]{new IResolver() {
			@Override
			public Record[] resolve(Domain domain, NetworkInfo info) throws IOException {
				// getAllByName throws UnknownHostException, an IOException, when the name cannot
				// be resolved, and that passes straight out to the DnsManager.
				InetAddress[] addresses = InetAddress.getAllByName(domain.domain);
				Record[] records = new Record[addresses.length];
				for (int i = 0; i < addresses.length; i++) {
					records[i] = new Record(addresses[i].getHostAddress(), Record.TYPE_A, 600,
							System.currentTimeMillis() / 1000);
				}
				return records;
			}
		}});
	}
}
