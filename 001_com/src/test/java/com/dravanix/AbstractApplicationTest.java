package com.dravanix;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.UseMainMethod;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * Base of the tests that run against the whole server. The server is started through {@link Application#main},
 * as the README's start does, on a random port and against the MariaDB database that the test settings of the
 * module pom name. All subclasses share this one configuration, so the server starts once for all of them.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, useMainMethod = UseMainMethod.ALWAYS)
public abstract class AbstractApplicationTest {

    @Autowired
    protected TestRestTemplate rest;
}
