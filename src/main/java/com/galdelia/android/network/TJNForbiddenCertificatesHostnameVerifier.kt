/*
 * Wraps another HostnameVerifier and also rejects a session when any peer certificate's public key
 * hashes to an entry in forbiddenSpkiSha256s. The delegate runs first, then the peer chain is read
 * and each key is hashed in turn. equals and hashCode are built from both constructor values, so
 * two verifiers set up the same way compare equal.
 */
package com.galdelia.android.network

import java.security.MessageDigest
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession

class TJNForbiddenCertificatesHostnameVerifier(
    private val delegate: HostnameVerifier,
    private val forbiddenSpkiSha256s: Set<String>
) : HostnameVerifier {

    /**
     * This returns false if the delegate rejects the session, if the peer is unverified, or if any
     * key matches. Otherwise it returns true.
     */
    override fun verify(hostname: String, session: SSLSession): Boolean {
        if (!delegate.verify(hostname, session)) return false

        val certificates = try {
            session.peerCertificates
        } catch (_: SSLPeerUnverifiedException) {
            return false
        }

        certificates.forEach { certificate ->
            val digest = MessageDigest.getInstance("SHA-256").digest(certificate.publicKey.encoded)
            // Each byte becomes two lowercase hex digits, so bytes 0x0a and 0xff give "0aff". Set
            // entries must be 64 lowercase characters to match.
            val spkiHex = digest.joinToString("") { "%02x".format(it) }
            // This return leaves verify itself, not just the forEach lambda, because the lambda is
            // inlined.
            if (forbiddenSpkiSha256s.contains(spkiHex)) return false
        }

        return true
    }

    override fun equals(other: Any?): Boolean {
        return other is TJNForbiddenCertificatesHostnameVerifier &&
            delegate == other.delegate &&
            forbiddenSpkiSha256s == other.forbiddenSpkiSha256s
    }

    override fun hashCode(): Int {
        var result = delegate.hashCode()
        result = 31 * result + forbiddenSpkiSha256s.hashCode()
        return result
    }

    /**
     * This set is not applied by default. A caller must pass it as forbiddenSpkiSha256s.
     */
    companion object {
        // Hex SHA-256 digests of subject public keys that are rejected
        val FORBIDDEN_HASHES: Set<String> = setOf(
            "43bffa19d6ef651451f6841e019931e96f6f2eaeff28ab4b6f1ce4576de2717b",
            "49dd353dc2b919a3770645117d0e60c16115e7d1bc259eefe734b00ea434fe5f",
            "5c0660a2b164910d8ff589c18e14552e9e0ec237dcefe2cb736d41a4811f81a0",
            "63ecefee431d49523bc1136c4e72d0206a477086caf606cd5cf025686c109cf8",
            "92c063d67e8f14db71d288e11266ffdaf69cbf115f7bab14f3bc2f68d25e0e30",
            "e0254c7fcdc265e2f0f8a428dabb75ab4ae039b4872d62f5ee57f0877d5a8a41",
            "ebed6475c2c2d80fcb199f3fe8dd6e6b3ce60b77eb15d4e42c3dec0c6f5b5105",
            "ec4ffa1ad0ac88081314b7aaffef6a91f97cd57291bb5ba686c5415f5eb4f6b6"
        )
    }
}
