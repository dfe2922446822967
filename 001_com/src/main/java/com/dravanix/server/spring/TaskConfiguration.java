/*
 * Enables Spring's @Async processing with class-based proxies and supplies the thread pool those
 * calls run on, sized from three dravanix.async.threadpool properties.
 */
package com.dravanix.server.spring;

import com.dravanix.util.Assert;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.AsyncTaskExecutor;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
@EnableAsync(proxyTargetClass = true)
public class TaskConfiguration
{
	@Bean
	public AsyncTaskExecutor taskExecutor(@Value("${dravanix.async.threadpool.size.min}") final int corePoolSize,
										  @Value("${dravanix.async.threadpool.size.max}") final int maxPoolSize,
										  @Value("${dravanix.async.threadpool.queue.capacity}") final int queueCapacity)
	{
		// The sizes are checked before the pool exists, so a setting such as min 4 with max 2
		// fails at startup.
		Assert.notNegative(corePoolSize, "Core pool size must be non-negative");
		Assert.isTrue(maxPoolSize >= corePoolSize, "Max pool size must be greater or equal to core pool size");

		final ThreadPoolTaskExecutor taskExecutor = new ThreadPoolTaskExecutor();
		taskExecutor.setCorePoolSize(corePoolSize);
		taskExecutor.setMaxPoolSize(maxPoolSize);
		// With a positive capacity, threads beyond the core size start only when the queue is
		// full. For example, with core 2, max 8 and capacity 100, a third thread appears only once
		// 100 tasks are waiting.
		taskExecutor.setQueueCapacity(queueCapacity);
		taskExecutor.setThreadNamePrefix("dravanix-async-");
		taskExecutor.initialize();

		return taskExecutor;
	}
}
