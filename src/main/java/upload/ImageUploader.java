/*
 * Contract for an image host: its upload endpoint, and an upload that turns a path into a hosted
 * address.
 */
package upload;

public interface ImageUploader {
    String getUploadUrl();

    String upload(String imagePath);
}
