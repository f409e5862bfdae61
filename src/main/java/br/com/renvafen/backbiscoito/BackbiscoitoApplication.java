/*
 * Boots the Spring application, switching on component scanning, auto-configuration and scheduled
 * task support through the class annotations.
 */
package br.com.renvafen.backbiscoito;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class BackbiscoitoApplication {

	public static void main(String[] args) {
		SpringApplication.run(BackbiscoitoApplication.class, args);
	}

}
