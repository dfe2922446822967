/*
 * Builds the thread pool that file-upload work is submitted to, sized from three configuration
 * properties and started before Spring receives it.
 */
package com.dravanix.server.multipart.resolver;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class MultipartResolverConfiguration {

   @Bean
   public ThreadPoolTaskExecutor fileUploadThreadPoolExecutor(@Value("${dravanix.file.upload.threadpool.size.min}") int corePoolSize,
            @Value("${dravanix.file.upload.threadpool.size.max}") int maxPoolSize,
            @Value("${dravanix.file.upload.threadpool.queue.capacity}") int queueCapacity) {

      ThreadPoolTaskExecutor threadPoolTaskExecutor = new ThreadPoolTaskExecutor();
      threadPoolTaskExecutor.setCorePoolSize(corePoolSize);
      threadPoolTaskExecutor.setMaxPoolSize(maxPoolSize);
      threadPoolTaskExecutor.setQueueCapacity(queueCapacity);
      threadPoolTaskExecutor.setThreadNamePrefix("dravanix-file-upload-");
      // Threads above the core size start only once the queue is full, and past that limit a
      // submission throws RejectedExecutionException. For example, with core 2, max 4, queue 10
      // and no task finishing, tasks 3 to 12 are queued, 13 and 14 get new threads, and 15 is
      // rejected.
      threadPoolTaskExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
      threadPoolTaskExecutor.initialize();
      return threadPoolTaskExecutor;
   }
}
