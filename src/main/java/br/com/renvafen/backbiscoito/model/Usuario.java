/*
 * JPA entity for an account that also serves as the Spring Security user: the e-mail is the
 * username and senha the stored password. Besides login data it keeps the Asaas customer id, the
 * charge id, the QR code payload and the payment status used by the charge and webhook flows. It
 * also keeps a free-text message and a numeric password reset code.
 */
package br.com.renvafen.backbiscoito.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

@Entity
public class Usuario implements UserDetails {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String email;
    /**
     * Holds the encoded password; registration stores a BCrypt hash here.
     */
    private String senha;

    /**
     * Stored as the constant's name, so renaming ADMIN or USER breaks rows already saved.
     */
    @Enumerated(EnumType.STRING)
    private UserRole role;

    private String nome;
    private String cpf;
    private String idAsaas;
    private String codPagamento;
    /**
     * The column allows 1000 characters; the charge flow saves the Pix payload here.
     */
    @Column(length = 1000)
    private String qrCode;
    private String statusPagamento;
    private String mensagem;

    // 0 indica que não há redefinição de senha pendente
    private int resetCode;

    /**
     * No-argument constructor used by JPA and by Jackson when a PUT body is bound.
     */
    public Usuario() {
    }

    /**
     * Leaves id for the database to generate, mensagem null and resetCode 0.
     */
    public Usuario(String email, String senha, UserRole role, String nome, String cpf, String idAsaas,
                   String codPagamento, String qrCode, String statusPagamento) {
        this.email = email;
        this.senha = senha;
        this.role = role;
        this.nome = nome;
        this.cpf = cpf;
        this.idAsaas = idAsaas;
        this.codPagamento = codPagamento;
        this.qrCode = qrCode;
        this.statusPagamento = statusPagamento;
    }

    /**
     * Every user gets ROLE_USER, and ADMIN adds ROLE_ADMIN before it. An admin therefore has two
     * authorities, while a USER or null role has one. The GET JSON carries this list as
     * authorities.
     */
    @Override
    public List<SimpleGrantedAuthority> getAuthorities() {
        List<SimpleGrantedAuthority> authorities = new ArrayList<>();
        if (this.role == UserRole.ADMIN) {
            authorities.add(new SimpleGrantedAuthority("ROLE_ADMIN"));
        }
        authorities.add(new SimpleGrantedAuthority("ROLE_USER"));
        return authorities;
    }

    @Override
    public String getPassword() {
        return senha;
    }

    @Override
    public String getUsername() {
        return email;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public UserRole getRole() {
        return role;
    }

    public void setRole(UserRole role) {
        this.role = role;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getIdAsaas() {
        return idAsaas;
    }

    public void setIdAsaas(String idAsaas) {
        this.idAsaas = idAsaas;
    }

    public String getCodPagamento() {
        return codPagamento;
    }

    public void setCodPagamento(String codPagamento) {
        this.codPagamento = codPagamento;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getStatusPagamento() {
        return statusPagamento;
    }

    public void setStatusPagamento(String statusPagamento) {
        this.statusPagamento = statusPagamento;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public int getResetCode() {
        return resetCode;
    }

    public void setResetCode(int resetCode) {
        this.resetCode = resetCode;
    }
}
