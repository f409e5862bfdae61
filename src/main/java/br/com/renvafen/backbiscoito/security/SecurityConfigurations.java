/*
 * Builds the HTTP security chain: stateless sessions, CSRF off, a fixed list of POST routes open
 * to everyone, and authentication required for every other request. The custom security filter
 * runs before the username/password filter, so it can establish the user from the request before
 * authorization rules are checked. It also exposes the authentication manager and a BCrypt
 * password encoder as beans for other components to inject.
 */
package br.com.renvafen.backbiscoito.security;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

@Configuration
@EnableWebSecurity
public class SecurityConfigurations {

    @Autowired
    SecurityFilter securityFilter;

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity httpSecurity) throws Exception {
        // No server session is kept, so each request must carry its own credentials; with no
        // session cookie in use, CSRF protection is switched off.
        return httpSecurity.csrf(csrf -> csrf.disable())
                .sessionManagement(session -> session.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .authorizeHttpRequests(authorize -> authorize
                        .requestMatchers(HttpMethod.POST, "/auth/login").permitAll()
                        .requestMatchers(HttpMethod.POST, "/auth/register").permitAll()
                        .requestMatchers(HttpMethod.POST, "/webhook/payment").permitAll()
                        .requestMatchers(HttpMethod.POST, "/api/mensagens").permitAll()
                        .requestMatchers(HttpMethod.POST, "/api/usuarios/reset-senha").permitAll()
                        .requestMatchers(HttpMethod.POST, "/api/testadores").permitAll()
                        .requestMatchers(HttpMethod.POST, "/api/usuarios/alterar-senha").permitAll()
                        .anyRequest().authenticated()
                )
                .addFilterBefore(securityFilter, UsernamePasswordAuthenticationFilter.class)
                .build();
    }

    @Bean
    public AuthenticationManager authenticationManager(AuthenticationConfiguration authenticationConfiguration) throws Exception {
        // Reuses the manager Spring Boot already configured, so login code can inject it.
        return authenticationConfiguration.getAuthenticationManager();
    }

    @Bean
    public PasswordEncoder passwordEncoder() {
        // BCrypt salts every hash, so a password must be checked with matches, never by encoding
        // it again and comparing strings.
        return new BCryptPasswordEncoder();
    }
}
