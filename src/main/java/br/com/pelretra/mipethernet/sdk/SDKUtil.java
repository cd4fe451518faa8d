/*
 * Builds Windows-style paths under the process working directory. One method gives the location of
 * an SDK's native library; another gives a dated folder plus a timestamped .jpg name for captured
 * images, creating that folder when it is missing. A third method reports "64" or "32" for the
 * Windows architecture by reading environment variables.
 */
package br.com.pelretra.mipethernet.sdk;

import br.com.pelretra.mipethernet.sdk.enums.SDKEnum;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class SDKUtil {

	private final static String CAMINHO_SOFTWARE = System
			.getProperty("user.dir");

	private static final String CAMINHO_IMAGEM_DEFAULT = CAMINHO_SOFTWARE
			+ "\\imagem\\";

	private static final String CAMINHO_IMAGEM = CAMINHO_IMAGEM_DEFAULT
			+ getDia();

	public static String getWindowsVersion() {
		String arch = System.getenv("PROCESSOR_ARCHITECTURE");
		String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");

		// Gives "64" if either variable ends in 64; for example PROCESSOR_ARCHITECTURE x86 with
		// PROCESSOR_ARCHITEW6432 AMD64 still gives "64", and both unset gives "32".
		String realArch = arch != null && arch.endsWith("64") || wow64Arch != null
				&& wow64Arch.endsWith("64") ? "64" : "32";

		return realArch;

	}

	public static String getLibraryPath(SDKEnum sdk, String arquivo) {
		String caminho = CAMINHO_SOFTWARE + "\\lib\\" + sdk.getDiretorio();

		getWindowsVersion();

		caminho += "\\dll\\";

		caminho += arquivo;

		System.out.println("Carregando arquivo " + arquivo);

		System.out.println("Caminho: " + caminho);

		return caminho;
	}

	public static String getDia() {
		GregorianCalendar gc = new GregorianCalendar();
		SimpleDateFormat formatoData;
		formatoData = new SimpleDateFormat("dd-MM-yyyy");
		return formatoData.format(gc.getTime());
	}

	public static String getDiaHora() {
		GregorianCalendar gc = new GregorianCalendar();
		SimpleDateFormat formatoData;
		formatoData = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String data = formatoData.format(gc.getTime());

		// Separators become underscores so the stamp can be used as a file name, giving the form
		// dd_MM_yyyy_HH_mm_ss.
		return data.replace("-", "_").replace(" ", "_").replace(":", "_");
	}

	public static String getCaminhoImagem() {
		return CAMINHO_IMAGEM_DEFAULT;
	}

	public static String getImagemCapturada() {

		// Built from the current day on each call, so captures taken after midnight go into a new
		// day folder.
		String caminhoImagem = CAMINHO_IMAGEM_DEFAULT + getDia();

		File caminho = new File(caminhoImagem);

		if (!caminho.exists()) {
			caminho.mkdirs();
		}

		return caminhoImagem + "\\" + getDiaHora() + ".jpg";
	}

}
