// Stand-in of the kd.bos platform: the form design service.
package kd.bos.service;

public interface IFormDesignService {
}
