package provider;

import androidx.core.content.FileProvider;

public class FileUriProvider extends FileProvider {
}
