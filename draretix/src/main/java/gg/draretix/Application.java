/*
 * Captures an image and either saves it to a PNG file or uploads it to an image host, then opens
 * the returned link in a browser or copies it to the clipboard. The image comes from a region
 * picked in a layout window, the whole screen, or a file the user chooses. main picks the mode
 * from its first argument. The single instance owns the LayoutWindow that the layout-based paths
 * capture from. An upload first asks LOAD_URL for the real upload address and decrypts it, then
 * posts the image as multipart form data and parses the link out of the reply. Most paths end the
 * process with System.exit.
 */
package gg.draretix;

import gg.draretix.gui.layout.Layout;

import java.awt.Desktop;
import java.awt.Graphics2D;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import javax.crypto.NoSuchPaddingException;
import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class Application {

	/**
	 * Created eagerly at class load, so its constructor has already built a window before main
	 * runs; getLayout and getWindow rely on that and do not check for null.
	 */
	private final static Application instance = new Application();
	private final static String VERSION = "version";
	/**
	 * The LOAD_URL environment variable overrides the default. This address is not the upload
	 * target: getLoadUrl posts to it and decrypts the reply to get the address the image is
	 * actually sent to.
	 */
	private final static String LOAD_URL = System.getenv().getOrDefault("LOAD_URL",
			"http://imagehost.example/uplsoft.php");
	/**
	 * Holds the window most recently passed through displayLayout.
	 */
	private static LayoutWindow lw;
	
	private LayoutWindow window;

	/**
	 * The window is built in full-size mode here; displayLayout reuses it, so its own fullSize
	 * argument only reaches initLayout.
	 */
	private Application() {
		window = new LayoutWindow(true);
	}
	
	static public void uploadLocalImage() {
		// FileChooser must run on the JavaFX thread, so the whole dialog flow is queued there.
		Platform.runLater(new Runnable() {
            
            @Override
            public void run() {
                TimeZone timeZone = Calendar.getInstance().getTimeZone();
                SimpleDateFormat format = new SimpleDateFormat("dd MMM yy года HH ч mm мин");
                format.setTimeZone(timeZone);

                FileChooser chooser = new FileChooser();
                chooser.setInitialDirectory(new File(System.getProperty("user.home")));

                ArrayList<String> list = new ArrayList<String>();
                list.add("*.jpg");
                list.add("*.jpeg");
                list.add("*.png");
                list.add("*.bmp");
                list.add("*.gif");
                

                chooser.getExtensionFilters().add(new ExtensionFilter(
                        "All files", list));

                // Only prefills the name field of the open dialog, using the current time in the
                // pattern above.
                chooser.setInitialFileName("Снимок от "
                        + format.format(System.currentTimeMillis()));

                // Returns null on cancel, which falls through to the exit below.
                File selectedFile = chooser.showOpenDialog(null);
                if (null != selectedFile) {
                    try {
                        // ImageIO.read returns null for a format it cannot decode; upload then
                        // fails while writing, and the catch below handles it.
                        BufferedImage bi = ImageIO.read(selectedFile);
                        
                        String link = upload(bi, "");
                        
                        System.out.println("info:Изображение успешно загружено");
                        // The return skips the exit below, so the browser thread can open the link
                        // and end the process itself.
                        browseAndExit(link);
                        return;
                    } catch (Exception e) {
                        JOptionPane
                                .showMessageDialog(
                                        null,
                                        "Произошла ошибка при загрузке изображения.\n"
                                                + "Возможно сервер недоступен или отсутствует подключение к сети.\n"
                                                + "Изображение сохранено во временный файл.",
                                        "Ошибка", JOptionPane.ERROR_MESSAGE);
                        System.exit(0);
                    }
                }
                System.exit(0);

            }
        });
	}

	/**
	 * Synchronized so concurrent callers cannot race on lw and instance.window. A new window is
	 * only built if none exists; fullSize is passed to initLayout on every call.
	 */
	static synchronized public void displayLayout(boolean fullSize) {
		lw = instance.window;
		if (lw == null) {
		    lw = new LayoutWindow(fullSize);
		    instance.window = lw;
		}
		lw.initLayout(fullSize);
	}

	public static Layout getLayout() {
		return instance.window.getLayout();
	}

	public static void sendToWebsite() {
		// uploadImageFromLayout exits the process on failure, so it only returns a link here.
		String link = uploadImageFromLayout();
		if (link == null) {
			return;
		}
		System.out.println("info:Изображение успешно загружено");
		browseAndExit(link);
	}

	/**
	 * Desktop.browse takes GTK's lock, which the JavaFX thread holds while it runs, so the link is
	 * opened from a thread of its own; the program ends once it is open.
	 */
	private static void browseAndExit(String link) {
		new Thread(() -> {
			try {
				Desktop.getDesktop().browse(new URI(link));
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.exit(0);
		}).start();
	}

	static public void sendAndCopyToClipboard() {
		String link = uploadImageFromLayout();
		if (link != null) {
			try {
				StringSelection selection = new StringSelection(link);
				Clipboard clipboard = java.awt.Toolkit.getDefaultToolkit()
						.getSystemClipboard();
				// The selection also serves as the clipboard owner, so no separate owner object is
				// needed.
				clipboard.setContents(selection, selection);
				System.out
						.println("info:Изображение успешно загружено, ссылка скопирована в буфер обмена");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("info:Изображение успешно загружено: " + link);
			}
		}
		// Exits whether or not the clipboard copy worked; if it failed, the link has been printed
		// instead.
		System.exit(0);
	}

	public static void saveToFile() {
		Platform.runLater(new Runnable() {
            
            @Override
            public void run() {
                TimeZone timeZone = Calendar.getInstance().getTimeZone();
                SimpleDateFormat format = new SimpleDateFormat("dd MMM yy года HH ч mm мин");
                format.setTimeZone(timeZone);

                BufferedImage image = takeImageFromLayout();
                // Redrawing into TYPE_INT_RGB drops the alpha channel: transparent pixels are
                // composited over the new image's zeroed (black) pixels.
                BufferedImage imageRGB = new BufferedImage(image.getWidth(), image.getHeight(),
                        BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = imageRGB.createGraphics();
                graphics.drawImage(image, 0, 0, null);

                FileChooser chooser = new FileChooser();

                chooser.setInitialDirectory(new File(System.getProperty("user.home")));
                
                // PNG is the only filter, so its description "PNG", lowercased to "png", becomes
                // the ImageIO format name used below.
                chooser.getExtensionFilters().add(new ExtensionFilter("PNG", "*.png"));

                
                chooser.setInitialFileName("Снимок от "
                        + format.format(Calendar.getInstance().getTimeInMillis()));

                // Null on cancel; the process still exits below without saving.
                File selectedFile = chooser.showSaveDialog(null);
                if (null != selectedFile) {
                    try {
                        String selectedFilter = chooser.getSelectedExtensionFilter().getDescription();
                        ImageIO.write(imageRGB, selectedFilter.toLowerCase(), selectedFile);

                        graphics.dispose();
                        
                        System.out.println("info:Изображение успешно сохранено в файл '" + selectedFile.getName() + "'");
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("info:Не удалось сохранить изображение в файл '" + selectedFile.getName() + "'");
                    }
                }
                
                System.exit(0);
            }
        });
	}

	private static void addExtensionFilters(FileChooser chooser) {
		chooser.getExtensionFilters().add(new ExtensionFilter("JPG", "*.jpg"));
		chooser.getExtensionFilters().add(new ExtensionFilter("PNG", "*.png"));
		chooser.getExtensionFilters().add(new ExtensionFilter("JPEG", "*.jpeg"));
		chooser.getExtensionFilters().add(new ExtensionFilter("BMP", "*.bmp"));
		chooser.getExtensionFilters().add(new ExtensionFilter("WBMP", "*.wbmp"));
		chooser.getExtensionFilters().add(
				new ExtensionFilter("All Files", "*.*"));
	}

	/**
	 * On any capture or upload exception it shows the error dialog and ends the process; the
	 * return null only satisfies the compiler.
	 */
	private static String uploadImageFromLayout() {
		try {
			BufferedImage image = takeImageFromLayout();
			return upload(image, null);
		} catch (Exception e) {
			JOptionPane
					.showMessageDialog(
							null,
							"Произошла ошибка при загрузке изображения.\n"
									+ "Возможно сервер недоступен или отсутствует подключение к сети.\n"
									+ "Изображение сохранено во временный файл.",
							"Ошибка", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
			return null;
		}
	}

	/**
	 * Throws IllegalStateException when the window has no layout. Passing null to fromFXImage
	 * makes it allocate a new BufferedImage.
	 */
	private static BufferedImage takeImageFromLayout() {
		Layout layout = getLayout();
		if (layout == null) {
			throw new IllegalStateException();
		}
		Image image = layout.captureImage();
		BufferedImage bi = SwingFXUtils.fromFXImage(image, null);
		// The window is hidden only after the capture, so it is taken while the layout is still
		// shown.
		getWindow().hide();
		return bi;
	}

	private static String upload(BufferedImage image, String sign)
			throws IOException {
		// A fixed name relative to the working directory, overwritten by every upload.
		File file = new File("temporary.png");
		// Null becomes "", so the imageTitle part always has a string body.
		if (sign == null) {
			sign = "";
		}
		try {
			ImageIO.write(image, "png", file);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}

		HttpClient client = HttpClients.custom().build();
		HttpPost post = null;
		try {
			// Each upload makes a separate request to fetch the target address; any failure there
			// is rethrown as IOException.
			post = new HttpPost(getLoadUrl());
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.toString());
		}

		MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
		FileBody fileBody = new FileBody(file, ContentType.create("image/png"),
				file.toString());
		entityBuilder.addPart("pic_0", fileBody);
		StringBody stringBody = new StringBody(sign, Charset.forName("utf8"));
		entityBuilder.addPart("imageTitle", stringBody);

		HttpEntity entity = entityBuilder.build();
		post.setEntity(entity);
		post.setHeader("User-Agent",
				"Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.125 ");
		HttpResponse response = client.execute(post);
		entity = response.getEntity();
		// Read without a charset argument, so EntityUtils uses the response's declared charset or
		// ISO-8859-1.
		String responseData = EntityUtils.toString(entity);
		// The server wraps the link in a script call; strip it and cut at the separator
		responseData = responseData.replace(
				"<script language='javascript'>parent.upload('", "");
		// After the script prefix is removed, a body such as abc|rest becomes abc and the link
		// abc.html. A body without | gives index -1, and substring then throws
		// StringIndexOutOfBoundsException, which callers treat as a failed upload.
		int index = responseData.indexOf("|");
		responseData = responseData.substring(0, index);
		String link = responseData + ".html";
		URI uri;
		try {
			uri = new URI(link);
		} catch (URISyntaxException e) {
			throw new IOException(e.toString());
		}
		// Only absolute http or https links are returned; a relative or other-scheme link becomes
		// an IOException.
		String scheme = uri.getScheme();
		if (scheme == null
				|| !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
			throw new IOException("Unexpected link: " + link);
		}
		return link;
	}

	private static String getLoadUrl() throws IOException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		HttpClient client = HttpClients.custom().build();
		HttpPost post = new HttpPost(LOAD_URL);
		HttpResponse response = client.execute(post);
		HttpEntity entity = response.getEntity();
		// The body is decoded as UTF-8 before decrypting, since decrypt works on its UTF-8 bytes.
		String responseString = EntityUtils.toString(entity, "UTF-8");

		responseString = getDecryptString(responseString);

		return responseString;
	}

	/**
	 * Null passes through unchanged. If decrypt throws, the stack trace is printed and the
	 * undecrypted response is returned as the address.
	 */
	private static String getDecryptString(String input)
			throws NoSuchPaddingException, NoSuchAlgorithmException {
		if (input != null) {
			Crypter crypter = new Crypter();
			try {
				// Crypter.decrypt adds 14 to each even-indexed and 7 to each odd-indexed UTF-8
				// byte, then decodes the result as UTF-8.
				input = crypter.decrypt(input);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return input;
	}

	public static LayoutWindow getWindow() {
		return instance.window;
	}

	public static void main(String[] args)  {
		// AWT's GTK Robot hangs once JavaFX has loaded GTK; the X11 one captures the screen
		System.setProperty("awt.robot.gtk", "false");
		try {
			// Sleeps one second before any work; if the sleep is interrupted, the process exits
			// with status 1.
			Thread.sleep(1000);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}
		System.out.println("started");
		try{
		// No argument yields "", which reaches the default branch and exits with status 1.
		String command = args.length > 0 ? args[0] : "";
		switch (command) {
		    case "local": 
			        uploadLocalImage();
		        break;
		    case "select":
		        if (args.length == 1) {
		            // A bare select opens the window in partial mode.
		            displayLayout(false); // Запускаем обычное выделение
		            break;
		        }

		        // Here args.length is at least 2, so the test accepts exactly two arguments with
		        // full second. Any other form prints every argument joined by spaces, e.g. select
		        // half gives field "select half ", and exits with status 1.
		        if (args.length <= 2 && args[1].equals("full")) {
		            displayLayout(true); // Включаем комбинированный режим
		        } else {
		            String field ="";
		            for (String l : args) {
		                field += l + " ";
		            }
		            
		            System.err.println("unsupported command' "+ field + "'");
		            System.exit(1);
		        }

		        break;
		    case "screen": 
			        // Captures and uploads without showing any window; an upload failure reaches
			        // the outer catch.
			        Image fullScreen = Toolkit.captureFullScreen();
			        BufferedImage bi = SwingFXUtils.fromFXImage(fullScreen, null);
	                String link = upload(bi, null);
	                
	                try {
                    StringSelection selection = new StringSelection(link);
                    Clipboard clipboard = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
	                clipboard.setContents(selection, selection);
	                System.out.println("info:Скриншот успешно отправлен на сервер, ссылка скопирована в буфер обмена");
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    System.out.println("info:Скриншот успешно отправлен на сервер: " + link);
	                }
                    // Ends the process after the clipboard copy or its fallback print.
                    System.exit(0);
		        break;
		    case "copy": 
			        displayLayout(true);
			        // Queued on the JavaFX thread, so the capture and upload run after the tasks
			        // queued earlier, including any that displayLayout queued.
			        Platform.runLater(Application::sendAndCopyToClipboard);
			    break;
			    default:
            System.err.println("unsupported command' " + command + "'");
            System.exit(1);
		}
		}catch(Exception ex){
		    System.out.println("info:Произошла ошибка: " + ex);
		    System.exit(1);
		}
	}
}
