/*
 * Runs three demonstrations in turn from main: a remote service call whose connection settings
 * come from a properties file, an XML signature made over one element of an in-memory document and
 * checked with the matching public key, and a toolkit run that installs security providers, tests
 * two passwords and prints random bytes. Each step prints its outcome. Any exception other than
 * the one for the second password ends the run.
 */
import ai.config.CnfgProperties;
import ai.config.ConfigManager;
import ai.wm.WMClient;

import com.solrator.toolkit.security.provider.Entrust;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.x509.policies.PasswordRuleTester;

import iaik.ixsil.algorithms.AlgorithmFactory;
import iaik.ixsil.algorithms.CanonicalizationAlgorithm;
import iaik.ixsil.algorithms.DigestAlgorithm;
import iaik.ixsil.algorithms.SignatureAlgorithm;
import iaik.ixsil.core.Signer;
import iaik.ixsil.core.SignerReference;
import iaik.ixsil.core.SignerSignedInfo;
import iaik.ixsil.core.Verifier;
import iaik.ixsil.util.URI;
import iaik.security.provider.IAIK;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Hashtable;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One short use of each part of the library. Start the integration server stand-in first.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Remote-service client: the server's settings come from a properties file.
		Properties settings = new Properties();
		// The path is relative, so it resolves against the working directory and the program must
		// be started from the project root.
		settings.load(new FileInputStream("examples/example.properties"));
		// Runs before the getProperty calls below, which read the settings loaded here.
		ConfigManager.initialize(settings);
		// The service inputs are passed as strings under the keys num1 and num2.
		Hashtable pipeline = new Hashtable();
		pipeline.put("num1", "2");
		pipeline.put("num2", "40");
		System.out.println("executeService returned " + WMClient.executeService(
				ConfigManager.getProperty(CnfgProperties.CNFG_WM_SERVER),
				ConfigManager.getProperty(CnfgProperties.CNFG_WM_SERVER_PORT),
				ConfigManager.getProperty(CnfgProperties.CNFG_WM_SERVER_USER),
				ConfigManager.getProperty(CnfgProperties.CNFG_WM_SERVER_PWD),
				ConfigManager.getProperty(CnfgProperties.CNFG_WM_SERVICE), pipeline));

		// XML signatures: sign a small document's element and verify the result.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// XML signature elements are identified by their namespace, so the parser must be
		// namespace-aware.
		dbf.setNamespaceAware(true);
		// Signer and Verifier are given the same base, so a reference resolves the same way when
		// signing and when verifying.
		URI base = new URI("file:/example/");
		AlgorithmFactory factory = AlgorithmFactory.createFactory();
		Signer signer = new Signer(dbf.newDocumentBuilder().parse(new ByteArrayInputStream(
				"<order><item Id=\"i1\">42 apples</item></order>".getBytes("UTF-8"))), base);
		SignerSignedInfo signedInfo = signer.getSignedInfo();
		signedInfo.setCanonicalizationAlgorithm(factory.createCanonicalizationAlgorithm(new URI(CanonicalizationAlgorithm.ALGORITHM)));
		signedInfo.setSignatureAlgorithm(factory.createSignatureAlgorithm(new URI(SignatureAlgorithm.ALGORITHM)));
		SignerReference reference = signedInfo.createReference();
		// A same-document reference that selects the item element through its Id value i1.
		reference.setURI(new URI("#i1"));
		reference.setDigestAlgorithm(factory.createDigestAlgorithm(new URI(DigestAlgorithm.ALGORITHM)));
		// The reference is added only after its URI and digest algorithm are set, and sign below
		// needs the algorithms and references in place.
		signedInfo.addReference(reference);
		signer.sign(keys.getPrivate());
		// Verifies the signed document with the public half of the pair whose private half signed
		// it, so true is expected.
		System.out.println("signature verifies: " + new Verifier(signer.getDocument(), base).verify(keys.getPublic()));

		// Certificate toolkit: install the providers, check a password, draw ANSI random bytes.
		Security.insertProviderAt(new Entrust(), 1);
		// Inserting at positions 1 and 2 makes these providers the first ones searched in later
		// getInstance calls.
		Security.insertProviderAt(new IAIK(), 2);
		PasswordRuleTester rules = new PasswordRuleTester();
		// Not caught, so if this password is refused the run ends here.
		rules.validatePassword(new SecureStringBuffer(new StringBuffer("Secret123")));
		System.out.println("password Secret123 passes: " + rules);
		try {
			// This password is expected to be refused, and the exception message is printed.
			rules.validatePassword(new SecureStringBuffer(new StringBuffer("secret")));
		} catch (Exception e) {
			System.out.println("password secret refused: " + e.getMessage());
		}
		// Served by the first installed provider that offers ANSI, so the providers inserted above
		// are tried first.
		SecureRandom random = SecureRandom.getInstance("ANSI");
		// setSeed adds the 20 bytes to the generator's seed rather than replacing it.
		random.setSeed(random.generateSeed(20));
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		// Signum 1 keeps the value non-negative, but leading zero bytes vanish: bytes 00 0f ...
		// print as "f...", so the output can be shorter than 32 hex digits.
		System.out.println("ANSI random bytes: " + new java.math.BigInteger(1, bytes).toString(16));
	}
}
